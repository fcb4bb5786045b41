/*
 * Runs two checks in a game launched with Sodium loaded, and both are skipped unless the system
 * property standin.sodium is "true". The first enables the chunk animator, moves the player far
 * away so the surrounding sections get rebuilt, and then reads the animator's uniforms back from
 * Sodium's terrain program. The second opens the click GUI's mods tab and expects Sodium's video
 * settings screen. Each test undoes what it changed in a finally block, because later tests share
 * the same running game.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.IntStream;

import net.caffeinemc.mods.sodium.client.gui.VideoSettingsScreen;
import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.minecraft.class_338;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;
import org.lwjgl.opengl.GL20C;

/** ChunkAnimator (JOBS C) and Sodium's entry in the mods list (JOBS D), in a game started with Sodium's stand-in (own test JVM, pom.xml). */
@EnabledIfSystemProperty(named = "standin.sodium", matches = "true")
class SodiumTest {
    @Test
    void sectionsBuiltOutsideTheQuietRadiusGetTheirStartTimesOnSodiumsPatchedTerrainProgram() throws Exception {
        // The player's coordinates are saved here so the finally block can put it back after the
        // far move.
        class_746 player = TestGame.mc().field_1724;
        ChunkAnimatorModule module = Client.instance.getModuleManager().getModule(ChunkAnimatorModule.class);
        // The program handle is read once, before enabling, and every uniform read below goes
        // against this same program; a null renderer would make this line throw.
        int program = SodiumWorldRenderer.instanceNullable().terrainProgram;
        double x = player.method_23317(), y = player.method_23318(), z = player.method_23321();
        // This private list on the object returned by method_1743 is read reflectively, so the
        // test can check that enabling the module adds nothing to it.
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        TestGame.mc().field_1705.method_1743().method_1808(false);
        try {
            module.setEnabled(true);
            // List.of() equals any empty List, so this passes whatever list class the field holds,
            // as long as the list has no entries.
            assertEquals(List.of(), lines.get(TestGame.mc().field_1705.method_1743()));
            // Far off, so the sections around the player are built now; the farthest region, drawn last, is outside the radius.
            player.method_5814(x + 1000, y, z);
            // One tick lets the rebuilt sections be drawn and the uniforms set before they are
            // read back.
            TestGame.act("@tick 1");
            assertEquals(1, uniform(program, "u_BelriVikChunkAnimatorEnabled"));
            assertEquals(600, uniform(program, "u_BelriVikChunkAnimatorDuration"));
            // Indices 0 to 255 are probed, and at least one start time must be non-negative, which
            // shows that some section drawn this tick was given a start time.
            assertTrue(IntStream.range(0, 256).anyMatch(i -> uniform(program, "u_BelriVikChunkAnimatorStartTimes[" + i + "]") >= 0));
            module.setEnabled(false);
            // After disabling, another tick must pass before the enabled uniform reads 0.
            TestGame.act("@tick 1");
            assertEquals(0, uniform(program, "u_BelriVikChunkAnimatorEnabled"));
        } finally {
            // Disabling is repeated here so the module is off even when an assertion threw partway
            // through.
            module.setEnabled(false);
            player.method_5814(x, y, z);
        }
    }

    /** A uniform's value on the program; it is there only if the shader source was patched. */
    private static int uniform(int program, String name) {
        // glGetUniformLocation returns -1 for a name the linked program does not have, so the
        // assertion fails, naming the uniform, when the source was not patched.
        int location = GL20C.glGetUniformLocation(program, name);
        assertTrue(location >= 0, name);
        // glGetUniformi reads the uniform's value as an int, so flags, durations and start times
        // are all compared as integers.
        return GL20C.glGetUniformi(program, location);
    }

    @Test
    void theClickGuisModsTabOpensSodiumsSettingsScreen() {
        TestGame.mc();
        // A fixed height keeps the click coordinates below on the intended rows; the finally block
        // puts DEFAULT_HEIGHT back.
        Client.instance.getModuleManager().getModule(ClickGuiModule.class).heightSetting.setValue(240);
        try {
            TestGame.act("@key 344");
            // The y coordinate starts at a top of 24, steps one 16-pixel row per category plus one
            // more row, and then adds 8 to reach the row's middle. With 6 categories, for example,
            // y = 24 + 16 * 7 + 8 = 144.
            ScreensHudTest.click(20, 24 + 16 * (ModuleCategory.values().length + 1) + 8, 0);
            // This second click must land on Sodium's entry, since the current screen is then
            // expected to be a VideoSettingsScreen.
            ScreensHudTest.click(150, 16, 0);
            assertInstanceOf(VideoSettingsScreen.class, TestGame.mc().field_1755);
        } finally {
            // Clearing the screen keeps the next test from starting inside Sodium's settings.
            TestGame.mc().method_1507(null);
            Client.instance.getModuleManager().getModule(ClickGuiModule.class).heightSetting.setValue(ClickGuiModule.DEFAULT_HEIGHT);
        }
    }
}
