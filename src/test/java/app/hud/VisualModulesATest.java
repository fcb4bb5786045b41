/*
 * Part A of the visual module tests: world, hand and post-processing modules. Each test enables
 * its module in the running game, sets it up with the set helper, and drives a trigger through
 * TestGame.act. It then checks a recorded effect: vertex counts summed over layers, the names of
 * opened render passes, private renderer fields read through reflection, the held item's pose, the
 * field of view, or the camera's yaw. The static helpers here are shared with other test classes.
 * Every test undoes its settings, entities and player changes in finally blocks, because all tests
 * run against one game.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import gne.ParticlesModule;
import net.minecraft.class_10444;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2668;
import net.minecraft.class_2761;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9975;
import net.minecraft.class_9978;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** Visual modules, part A: world, hand and post-processing modules, each enabled in the running game with its trigger. */
class VisualModulesATest {
    /**
     * The game is started first if it is not running yet, so any test can call this helper before
     * anything else.
     */
    static <T extends Module> T module(Class<T> type) {
        TestGame.mc();
        return Client.instance.getModuleManager().getModule(type);
    }

    /** Sets a setting by its display name (also inside toggle groups). */
    static void set(Module module, String name, Object value) {
        // Top-level settings are searched in order, and each boolean group's children are checked
        // right after the group itself. The first setting whose display name matches is set, and
        // the method returns.
        for (Setting<?> s : module.getSettings()) {
            List<Setting<?>> all = new ArrayList<>(List.of(s));
            if (s instanceof BooleanGroupSetting group) all.addAll(group.getSettings());
            for (Setting<?> setting : all) {
                if (!name.equals(setting.getDisplayName())) continue;
                // The value's type must fit the kind of setting: Boolean for a toggle, any Number
                // for a float setting, and String for a selector. A Number goes through
                // floatValue, so 8 arrives as 8.0F; a type mismatch throws ClassCastException.
                if (setting instanceof BooleanSetting b) b.setToggled((Boolean) value);
                else if (setting instanceof FloatSetting f) f.setValue(((Number) value).floatValue());
                else if (setting instanceof SelectorWidget w) w.setValue((String) value);
                // A match of any other setting kind returns without changing anything.
                return;
            }
        }
        // When no setting has the name, the test fails with the module's name, so a renamed
        // setting shows up here.
        throw new AssertionError("no setting " + name + " in " + module.getInfo().getName());
    }

    /** Vertices the mod's own buffers drew during the given rounds. */
    static int verticesDrawn(String... actions) {
        var drawn = TestGame.mc().method_22940().method_23000().drawnVertices;
        drawn.clear();
        TestGame.act(actions);
        // The counts were cleared before the actions ran and are summed across all layers, so the
        // result covers only these rounds.
        return drawn.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** The pipelines of the render passes opened during the given rounds. */
    private static List<String> passes(String... actions) {
        // The recorded pass list is shared by the whole run and is cleared first, so only passes
        // opened by these actions are reported.
        CommandEncoder.PASSES.clear();
        TestGame.act(actions);
        List<String> out = new ArrayList<>();
        // A pass without a pipeline is reported by its label; any other pass by its pipeline
        // location's path, such as "pipeline/sky".
        for (RenderPass pass : CommandEncoder.PASSES) out.add(pass.pipeline == null ? pass.label : pass.pipeline.getLocation().method_12832());
        return out;
    }

    static class_1309 mobInFront() {
        class_746 player = TestGame.mc().field_1724;
        // Both rotation values are zeroed before the mob is placed 2.0 along z, and the tick below
        // then puts it under the crosshair.
        player.method_36456(0.0F);
        player.method_36457(0.0F);
        class_1309 mob = new class_1309(TestGame.mc().field_1687);
        mob.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 2.0);
        TestGame.mc().field_1687.method_53875(mob);
        TestGame.act("@tick 1"); // the crosshair finds it
        return mob;
    }

    static void remove(class_1309 mob) {
        // The mob is removed from the client world by its id; tests call this in finally blocks so
        // no mob leaks into later tests.
        TestGame.mc().field_1687.method_2945(mob.method_5628(), net.minecraft.class_1297.class_5529.field_26998);
    }

    /** A private member of a stand-in the test reads back. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // Only fields declared on the owner's exact class are found. A field inherited from a
            // superclass raises NoSuchFieldException, which becomes an AssertionError below.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The cast is unchecked, so a wrong T only fails where the caller uses the result.
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void jumpCircleDrawsARingWhenThePlayerLeavesTheGround() {
        JumpCircle jc = module(JumpCircle.class);
        class_746 player = TestGame.mc().field_1724;
        jc.setEnabled(true);
        try {
            set(jc, "Событие", "Оба");
            TestGame.act("@tick 1");
            // After one settling tick, a tick on the ground must draw nothing.
            assertEquals(0, verticesDrawn("@tick 1"));
            player.method_24830(false);
            // Marking the player as off the ground is the trigger, and the next tick must draw the
            // ring.
            assertTrue(verticesDrawn("@tick 1") > 0);
            jc.setEnabled(false);
            jc.setEnabled(true);
            // Switching the module off and on while still airborne must draw nothing, so a ring
            // needs the player to leave the ground while the module is on.
            assertEquals(0, verticesDrawn("@tick 1"), "turned back on in the air");
        } finally {
            // The player is put back on the ground so later tests start grounded.
            player.method_24830(true);
            jc.setEnabled(false);
        }
    }

    @Test
    void betterWorldForcesTimeAndWeatherAndGivesTheRealWeatherBack() {
        WeatherModule weather = module(WeatherModule.class);
        class_638 world = TestGame.mc().field_1687;
        var connection = TestGame.mc().method_1562().method_48296();
        weather.setEnabled(true);
        try {
            set(weather, "Изменить время", true);
            set(weather, "Время суток", 12.0F);
            set(weather, "Погода", true);
            set(weather, "Режим погоды", "Гроза");
            TestGame.act("@tick 1");
            // With time of day set to 12.0F, the world's time reads 6000 after one tick, and the
            // thunderstorm mode makes rain and thunder both 1.0.
            assertEquals(6000L, world.timeOfDay);
            assertTrue(world.method_28104().method_156());
            assertEquals(1.0F, world.method_8430(1.0F));
            assertEquals(1.0F, world.method_8478(1.0F));
            // the server's time packet is dropped; its weather packets update the weather given back later
            int received = connection.received.size();
            connection.receive(new class_2761());
            connection.receive(new class_2668(class_2668.field_25652, 0.4F));
            // Of the two packets, only the weather packet is added to the received list, so the
            // list grows by exactly one.
            assertEquals(received + 1, connection.received.size());
        } finally {
            weather.setEnabled(false);
            set(weather, "Изменить время", false);
            set(weather, "Погода", false);
        }
        assertFalse(world.method_28104().method_156());
        // After disabling, the world shows the weather last received: rain 0.4 from the packet,
        // and thunder 0.0.
        assertEquals(0.4F, world.method_8430(1.0F));
        assertEquals(0.0F, world.method_8478(1.0F));
        // Rain goes back to 0.0 so the 0.4 does not carry into later tests.
        world.method_8519(0.0F);
    }

    @Test
    void noRenderHidesOnlyTheOverlaysItNames() {
        NoRenderModule noRender = module(NoRenderModule.class);
        class_746 player = TestGame.mc().field_1724;
        // Two private render fields are read so their draw counter and last top colour can be
        // checked.
        class_9978 border = field(TestGame.mc().field_1769, "field_53070");
        class_9975 sky = field(TestGame.mc().field_1769, "field_53069");
        // The effect is put on the player so that the sky stays hidden until "Слепота" is turned
        // on in the module.
        player.setEffect(class_1294.field_5919, true);
        noRender.setEnabled(true);
        try {
            set(noRender, "Мировая граница", true);
            int drawn = border.drawn;
            // The colour is reset to 0 so that a non-zero value later proves the sky was drawn
            // during that tick.
            sky.lastTopColor = 0;
            TestGame.act("@tick 1");
            // An unchanged border count across the tick proves the border was skipped.
            assertEquals(drawn, border.drawn);
            assertEquals(0, sky.lastTopColor); // blindness still hides the sky: "Слепота" is not named
            set(noRender, "Слепота", true);
            TestGame.act("@tick 1");
            assertTrue(sky.lastTopColor != 0);
        } finally {
            set(noRender, "Мировая граница", false);
            set(noRender, "Слепота", false);
            noRender.setEnabled(false);
            player.setEffect(class_1294.field_5919, false);
        }
        int drawn = border.drawn;
        TestGame.act("@tick 1");
        // With the module off again, one tick draws the border exactly once.
        assertEquals(drawn + 1, border.drawn);
    }

    @Test
    void particlesBurstFromAHitAndAreDrawn() {
        ParticlesModule particles = module(ParticlesModule.class);
        class_1309 mob = mobInFront();
        particles.setEnabled(true);
        try {
            // A mouse action with the mob under the crosshair acts as the hit that spawns
            // particles.
            TestGame.act("@mouse 0");
            assertTrue(particles.particleCount() > 0);
            assertTrue(verticesDrawn("@tick 1") > 0);
        } finally {
            particles.setEnabled(false);
            remove(mob);
        }
        // Disabling the module leaves no particles behind.
        assertEquals(0, particles.particleCount());
    }

    @Test
    void killEffectPlaysOnlyForAHitTargetThatDies() throws InterruptedException {
        KillEffectModule kill = module(KillEffectModule.class);
        class_1309 mob = mobInFront();
        kill.setEnabled(true);
        try {
            mob.method_5711((byte) 3); // dies without the player's hit: no effect
            Thread.sleep(100); // an effect fades in over its first 90 ms: in the death's own millisecond it draws nothing
            assertEquals(0, verticesDrawn("@tick 1"));
            // This time the mob is hit first and then dies, so the effect must draw.
            TestGame.act("@mouse 0");
            mob.method_5711((byte) 3);
            Thread.sleep(100);
            assertTrue(verticesDrawn("@tick 1") > 0);
        } finally {
            kill.setEnabled(false);
            remove(mob);
        }
    }

    @Test
    void targetEspDrawsAroundTheEntityUnderTheCrosshair() throws InterruptedException {
        TargetEspModule esp = module(TargetEspModule.class);
        esp.setEnabled(true);
        try {
            // With nothing under the crosshair, two ticks draw nothing.
            assertEquals(0, verticesDrawn("@tick 2"));
            class_1309 mob = mobInFront();
            try {
                Thread.sleep(200); // the effect fades in over 400 ms
                assertTrue(verticesDrawn("@tick 1") > 0);
            } finally {
                remove(mob);
            }
            verticesDrawn("@tick 1");
            // The first round after removal is discarded. The next round must still draw, because
            // the effect fades out instead of stopping at once.
            assertTrue(verticesDrawn("@tick 1") > 0, "fades out once the target is gone");
        } finally {
            esp.setEnabled(false);
        }
    }

    @Test
    void ambienceDrawsItsSkyWithTheColouredFogInsteadOfTheGameSky() {
        Ambience ambience = module(Ambience.class);
        class_9975 sky = field(TestGame.mc().field_1769, "field_53069");
        ambience.setEnabled(true);
        try {
            set(ambience, "Своё небо", true);
            set(ambience, "Цветной туман", true);
            // Two ticks are run, and the sky pipeline must appear among the opened passes.
            assertTrue(passes("@tick 2").contains("pipeline/sky"));
            sky.lastTopColor = 0;
            TestGame.act("@tick 1");
            // With the custom sky on, the game's own sky leaves its top colour at 0.
            assertEquals(0, sky.lastTopColor);
            assertEquals(0.9F, ThemeColors.overlayAlpha, 1e-4);
            // The overlay values are compared with tolerances of 1e-4 and 1e-3, so float rounding
            // does not fail them.
            assertEquals(65 / 255F, ThemeColors.overlayRgb[0], 1e-3);
        } finally {
            set(ambience, "Своё небо", false);
            set(ambience, "Цветной туман", false);
            ambience.setEnabled(false);
        }
        // With the module off, the custom sky pipeline no longer opens a pass.
        assertFalse(passes("@tick 1").contains("pipeline/sky"));
    }

    @Test
    void postEffectsRunTheirPassesWhileEnabled() {
        SaturationColorModule saturation = module(SaturationColorModule.class);
        MotionBlurModule blur = module(MotionBlurModule.class);
        ShaderHands hands = module(ShaderHands.class);
        // The colour pass must be absent before the module is enabled; otherwise the enabled check
        // would prove nothing.
        assertFalse(passes("@tick 1").contains("pipeline/post_color"));
        saturation.setEnabled(true);
        try {
            assertTrue(passes("@tick 1").contains("pipeline/post_color"));
            blur.setEnabled(true);
            assertFalse(passes("@tick 1").contains("pipeline/post_motion")); // the first frame only seeds the history
            assertTrue(passes("@tick 1").contains("pipeline/post_motion"));
            hands.setEnabled(true);
            // Shader hands adds its mask pass while the other two effects are still running.
            assertTrue(passes("@tick 1").contains("pipeline/post_mask"));
        } finally {
            // All three modules are disabled whatever assertion failed.
            saturation.setEnabled(false);
            blur.setEnabled(false);
            hands.setEnabled(false);
        }
    }

    @Test
    void bodyGlowLightsUpTheOwnPlayerInThirdPerson() {
        BodyGlowModule glow = module(BodyGlowModule.class);
        var options = TestGame.mc().field_1690;
        // The wardrobe command goes through act like any other input line; "off all" in the
        // finally block takes it back off.
        TestGame.act(".wardrobe wear wings_angel");
        options.method_31043(net.minecraft.class_5498.field_26665);
        glow.setEnabled(true);
        try {
            assertTrue(passes("@tick 1").contains("pipeline/post_glow"));
        } finally {
            glow.setEnabled(false);
            options.method_31043(net.minecraft.class_5498.field_26664);
            TestGame.act(".wardrobe off all");
        }
        // Once the module is off, a tick opens no glow pass.
        assertFalse(passes("@tick 1").contains("pipeline/post_glow"));
    }

    /** The pose the held item is drawn with in one frame. */
    static Matrix4f heldItemPose() {
        TestGame.act("@tick 1");
        // Copying the field takes a snapshot of its values, so the result does not follow the
        // field if it is later changed in place.
        return new Matrix4f(TestGame.mc().field_1773.method_22974().lastItemPose);
    }

    @Test
    void handModulesMoveTheHeldItem() {
        class_746 player = TestGame.mc().field_1724;
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8288));
        // The value is set to 30.0F for this run and put back to 0.0F in the finally block.
        player.method_36457(30.0F);
        try {
            Matrix4f plain = heldItemPose();
            // Each module is enabled alone, must move the pose by more than 1e-4 from the
            // baseline, and is named in the failure message; it is disabled again before the next
            // one.
            for (Module hands : List.of(module(SwingAnimation.class), module(StableHands.class), module(HandsModule.class))) {
                hands.setEnabled(true);
                try {
                    assertFalse(plain.equals(heldItemPose(), 1e-4F), hands.getInfo().getName());
                } finally {
                    hands.setEnabled(false);
                }
            }
            // With all three modules off, the pose is back at the baseline within 1e-4.
            assertTrue(plain.equals(heldItemPose(), 1e-4F));
        } finally {
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
            player.method_36457(0.0F);
        }
    }

    @Test
    void itemPhysicsLaysADroppedItemDown() {
        ItemPhysicsModule physics = module(ItemPhysicsModule.class);
        class_746 player = TestGame.mc().field_1724;
        class_1542 item = new class_1542(TestGame.mc().field_1687);
        item.method_6979(new class_1799(class_1802.field_8288));
        item.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 2.0);
        TestGame.mc().field_1687.method_53875(item);
        try {
            TestGame.act("@tick 1");
            // LAST_POSE is a shared static field, so it is copied as the baseline before the mode
            // changes.
            Matrix4f plain = new Matrix4f(class_10444.LAST_POSE);
            physics.setEnabled(true);
            set(physics, "Режим", "Плашмя");
            TestGame.act("@tick 1");
            // After "Плашмя" is selected, the next tick's pose must differ from the baseline by
            // more than 1e-4.
            assertFalse(plain.equals(class_10444.LAST_POSE, 1e-4F));
        } finally {
            physics.setEnabled(false);
            // The item is removed by its id so it does not stay in the world for later tests.
            TestGame.mc().field_1687.method_2945(item.method_5628(), net.minecraft.class_1297.class_5529.field_26998);
        }
    }

    @Test
    void chunkAnimatorPatchesSodiumsTerrainShaderWhileEnabled() {
        ChunkAnimatorModule animator = module(ChunkAnimatorModule.class);
        // The snippet holds the translation line that the transform must rewrite.
        String sodium = "void main() {\n    vec3 translation = u_RegionOffset + _get_draw_translation(_draw_id);\n}";
        assertFalse(ChunkAnimatorModule.isActive());
        animator.setEnabled(true);
        try {
            // isActive is static and follows the module's enabled state, as the checks before and
            // after enabling show.
            assertTrue(ChunkAnimatorModule.isActive());
            // While the module is enabled, the transformed source must contain the inserted offset
            // call.
            assertTrue(ChunkAnimator.transformShaderSource(sodium).contains("belrivik_chunkanimator_offset(chunkanimator_base)"));
        } finally {
            animator.setEnabled(false);
        }
    }

    /** The game's own field of view this frame (GameRenderer.getFov). */
    private static float gameFov() throws ReflectiveOperationException {
        // The private method is invoked reflectively with the renderer's camera, 1.0F and true, so
        // the value matches what the renderer computes for a frame.
        var getFov = net.minecraft.class_757.class.getDeclaredMethod("method_3196", net.minecraft.class_4184.class, float.class, boolean.class);
        getFov.setAccessible(true);
        return (Float) getFov.invoke(TestGame.mc().field_1773, TestGame.mc().field_1773.method_19418(), 1.0F, true);
    }

    @Test
    void zoomNarrowsTheGamesFieldOfView() throws Exception {
        ZoomModule zoom = module(ZoomModule.class);
        long window = TestGame.mc().method_22683().method_4490();
        float plain = gameFov();
        zoom.setEnabled(true);
        try {
            // A press of key 67 (action 1) is sent straight to the input handler; the matching
            // release (action 0) is in the finally block.
            TestGame.mc().field_1774.method_1466(window, 1, new net.minecraft.class_11908(67, 0, 0));
            TestGame.act("@tick 1");
            // A 30 ms pause gives the zoom time to narrow the field of view before it is read.
            Thread.sleep(30);
            assertTrue(gameFov() < plain);
        } finally {
            TestGame.mc().field_1774.method_1466(window, 0, new net.minecraft.class_11908(67, 0, 0));
            zoom.setEnabled(false);
        }
        // After the release and disabling, the field of view must equal the baseline exactly.
        assertEquals(plain, gameFov());
    }

    @Test
    void freeLookTurnsTheCameraWhileThePlayerKeepsItsRotation() {
        FreeLookModule freeLook = module(FreeLookModule.class);
        class_746 player = TestGame.mc().field_1724;
        var camera = TestGame.mc().field_1773.method_19418();
        long window = TestGame.mc().method_22683().method_4490();
        player.method_36456(0.0F);
        freeLook.setEnabled(true);
        try {
            TestGame.mc().field_1774.method_1466(window, 1, new net.minecraft.class_11908(342, 0, 0)); // hold left Alt
            // A first tick and a move to (100, 100) set the reference cursor position, so the next
            // move is measured as a 100-pixel change in x.
            TestGame.act("@tick 1", "@move 100 100");
            float yaw = camera.method_19330();
            TestGame.act("@move 200 100");
            // A 100-pixel move in x turns the camera by 15 degrees, which is 0.15 degrees per
            // pixel, while the player's own rotation stays at 0.
            assertEquals(yaw + 15.0F, camera.method_19330(), 1e-3F);
            assertEquals(0.0F, player.method_36454());
        } finally {
            TestGame.mc().field_1774.method_1466(window, 0, new net.minecraft.class_11908(342, 0, 0));
            // The key is released and a tick is run while the module is still on, before it is
            // disabled.
            TestGame.act("@tick 1");
            freeLook.setEnabled(false);
        }
        // The camera's yaw ends back at 0, matching the player's unchanged rotation.
        assertEquals(0.0F, camera.method_19330());
    }
}
