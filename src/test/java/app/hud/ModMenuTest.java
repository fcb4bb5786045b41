package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import gne.InterfaceModule;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_8646;
import org.junit.jupiter.api.Test;

/** The list of other mods' Mod Menu entries (JOBS D) and the scoreboard drag (JOBS E). */
class ModMenuTest {
    /** A mod's config screen, which goes back to its parent. */
    public static final class Child extends class_437 {
        final class_437 parent;

        Child(class_437 parent) {
            super(class_2561.method_30163("Child"));
            this.parent = parent;
        }
    }

    public static final class WithScreen implements ModMenuApi {
        @Override
        public ConfigScreenFactory<?> getModConfigScreenFactory() {
            return Child::new;
        }
    }

    public static final class Broken implements ModMenuApi {
        @Override
        public ConfigScreenFactory<?> getModConfigScreenFactory() {
            throw new IllegalStateException("broken");
        }
    }

    private static void addMod(String id, String name, Class<?> entry) {
        FabricLoader.getInstance().addMod(new ModContainer(new ModMetadata(id, name, new Version("1.0")),
                entry == null ? Map.of() : Map.of("modmenu", List.of(entry.getName()))));
    }

    /** Other mods beside this one, loaded once before the list is first read (it is built once). */
    static synchronized void addMods() {
        TestGame.mc();
        if (!FabricLoader.getInstance().isModLoaded("zed")) {
            addMod("zed", "Zed", WithScreen.class);
            addMod("bb", "Broken", Broken.class);
            addMod("aa", "alpha", null);
            addMod("fabric-rendering", "Fabric Rendering", WithScreen.class);
        }
    }

    @Test
    void theModListPutsModsWithAScreenFirstByNameAndLeavesOutTheLoaderAndABrokenEntrysScreen() {
        addMods();
        List<ModMenuIntegration.Entry> entries = ModMenuIntegration.getEntries();
        assertEquals(List.of("zed", "aa", "bb"), entries.stream().map(ModMenuIntegration.Entry::id).toList());
        class_437 parent = new class_408("");
        assertSame(parent, ((Child) entries.get(0).createScreen(parent)).parent);
        assertNull(entries.get(2).createScreen(parent));
    }

    @Test
    void withChatOpenTheShownScoreboardIsDraggedToANewPlace() {
        class_269 scoreboard = TestGame.mc().field_1687.method_8428();
        scoreboard.show(class_8646.field_45157, new class_266(class_2561.method_30163("Board")), List.of());
        InterfaceModule hud = Client.instance.getModuleManager().getModule(InterfaceModule.class);
        hud.setEnabled(true);
        Draggable board = hud.getScoreboardDraggable();
        try {
            TestGame.act("@tick 1", "@screen chat");
            int x = board.posX, y = board.posY, dx = hud.getDragOffsetX(), dy = hud.getDragOffsetY();
            // Grabbed clear of the Inventory and target HUD boxes (earlier in the list), moved off the 10-px snap grid; the HUD
            // draws before the chat screen moves the box, so a frame passes before the release.
            TestGame.act("@move " + (x + 60) * 2 + " " + (y + 40) * 2, "@mouse 0 down", "@move " + (x + 20) * 2 + " " + (y + 14) * 2, "@tick 1", "@mouse 0 up");
            assertEquals(x - 40, board.posX);
            assertEquals(y - 26, board.posY);
            assertEquals(dx - 40, hud.getDragOffsetX());
            assertEquals(dy - 26, hud.getDragOffsetY());
            // Put back exactly (a drag back would snap to the grid), so the saved place doesn't drift from run to run.
            board.posX = x;
            board.posY = y;
        } finally {
            TestGame.mc().method_1507(null);
            scoreboard.show(class_8646.field_45157, null, List.of());
            hud.setEnabled(false);
        }
    }
}
