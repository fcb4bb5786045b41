/*
 * Checks the launched game as a whole. The first test confirms the client hub, its managers, the
 * shared class loader, and that ticks run without error. The second cross-checks the mixin
 * config's client list against Launcher.MIXIN_TARGETS and then verifies each mixin on each of its
 * target classes. A mixin counts as applied when one of the target's own methods carries its
 * merged annotation, or when the target implements all the interfaces the mixin class declares,
 * which are read from the mixin's bytecode with ASM.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.class_310;
import launcher.Launcher;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class StartTest {
    @Test
    void theLauncherStartsTheModWithItsHubAndManagers() {
        class_310 mc = TestGame.mc();
        Client hub = Client.instance;
        assertNotNull(hub);
        // The static accessor must hand back the very instance the launcher started, so only one
        // game exists.
        assertSame(mc, class_310.method_1551());
        // The test thread's context loader must be the mod's loader; otherwise reflective lookups
        // could resolve classes from a different loader.
        assertSame(Thread.currentThread().getContextClassLoader(), Client.class.getClassLoader());
        assertNotNull(hub.getEventManager());
        assertNotNull(hub.getCommandManager());
        assertNotNull(hub.getConfigManager());
        assertNotNull(hub.getNotifyManager());
        assertNotNull(hub.getDraggableManager());
        assertFalse(hub.getModuleManager().getModules().isEmpty());
        // Three ticks show that the fully wired game advances without throwing.
        TestGame.act("@tick 3");
    }

    @Test
    void everyMixinOfTheFullConfigIsApplied() throws Exception {
        TestGame.mc();
        Set<String> listed = new HashSet<>();
        // Each name in the config's client array gets the package prefix added, so it can match
        // the fully qualified keys of MIXIN_TARGETS.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/belrivik.mixins.json"), StandardCharsets.UTF_8)) {
            for (JsonElement name : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("client")) {
                listed.add("BelriVik.Mixins.Hooks." + name.getAsString());
            }
        }
        // Set equality catches both config entries missing from the launcher's map and extra map
        // entries. The fixed count of 88 then catches both sources shrinking together.
        assertEquals(listed, Launcher.MIXIN_TARGETS.keySet());
        assertEquals(88, listed.size());
        for (Map.Entry<String, List<String>> entry : Launcher.MIXIN_TARGETS.entrySet()) {
            for (String target : entry.getValue()) {
                // Targets are loaded with initialize set to false through the mod's class loader,
                // so the transformed class is inspected without running its static initialisers.
                assertTrue(isApplied(entry.getKey(), Class.forName(target, false, Client.class.getClassLoader())),
                        entry.getKey() + " is not applied to " + target);
            }
        }
    }

    /** Merged members carry the mixin's name; accessor and duck mixins leave their interfaces on the target. */
    private static boolean isApplied(String mixin, Class<?> target) throws Exception {
        // getDeclaredMethods covers only the target's own methods, so a merged method inherited
        // from a superclass does not count.
        for (Method method : target.getDeclaredMethods()) {
            MixinMerged merged = method.getAnnotation(MixinMerged.class);
            if (merged != null && merged.mixin().equals(mixin)) {
                return true;
            }
        }
        Set<String> implemented = new HashSet<>();
        // Interface names are converted to the slash-separated internal form, which is the form
        // ASM reports.
        Arrays.stream(target.getInterfaces()).forEach(type -> implemented.add(type.getName().replace('.', '/')));
        try (var in = StartTest.class.getResourceAsStream("/" + mixin.replace('.', '/') + ".class")) {
            ClassReader reader = new ClassReader(in);
            // If the mixin is itself an interface, the target must implement that interface.
            // Otherwise the target must implement every interface the mixin class declares.
            List<String> own = (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0
                    ? List.of(reader.getClassName()) : List.of(reader.getInterfaces());
            // The emptiness check makes a mixin with no interfaces and no merged methods return
            // false, since containsAll on an empty list is always true.
            return !own.isEmpty() && implemented.containsAll(own);
        }
    }
}
