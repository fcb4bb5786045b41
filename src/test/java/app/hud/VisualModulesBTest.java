/*
 * Exercises the client's visual modules against the shared test game: a test enables one module
 * through on(), places entities ahead of the player with spawn(), advances ticks through
 * TestGame.act and reads what was drawn through frame(), tabNames() or the stubbed font and render
 * queue. Counts are mostly compared with a baseline taken in the same test, because the world
 * buffers keep a running total and the HUD passes gather in a static list. The tests switch their
 * module off in finally blocks and undo what they changed, since the game, the module manager and
 * the module settings are shared by every test in the run.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_1541;
import net.minecraft.class_1665;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_5636;
import net.minecraft.class_7439;
import net.minecraft.class_745;
import net.minecraft.class_758;
import org.junit.jupiter.api.Test;

class VisualModulesBTest {
    /** Vertices one round drew: in the world (the game's buffers) and on the HUD (the mod's quad passes). */
    private record Frame(int world, int hud, int outlinedText) {
    }

    private static class_310 mc() {
        return TestGame.mc();
    }

    /**
     * Fetches the module from Client.instance's manager and switches it on; the caller is
     * responsible for switching it off again, which the tests do in finally blocks.
     */
    private static <T extends Module> T on(Class<T> type) {
        T module = Client.instance.getModuleManager().getModule(type);
        module.setEnabled(true);
        return module;
    }

    private static void off(Module module) {
        module.setEnabled(false);
    }

    /** Puts an entity into the world, offset from the player (who looks along +z). */
    private static <E extends class_1297> E spawn(E entity, double dx, double dy, double dz) {
        // The offsets are added to the player's current coordinates, so while a test has moved the
        // player (as the trail test does) later spawns land relative to the moved position.
        entity.method_5814(mc().field_1724.method_23317() + dx, mc().field_1724.method_23318() + dy, mc().field_1724.method_23321() + dz);
        mc().field_1687.method_53875(entity);
        return entity;
    }

    private static int worldTotal() {
        // These counts accumulate over the whole run, so a single total says nothing about one
        // frame; frame() subtracts the total taken before its tick.
        return mc().method_22940().method_23000().drawnVertices.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Takes the world total before the tick, empties the static pass list, runs one tick, then
     * adds the vertices of every pipeline in the recorded passes to hud and those of the outline
     * font pipeline to outlinedText as well.
     */
    private static Frame frame() {
        int before = worldTotal();
        // Clearing first keeps passes from earlier ticks or tests out of this frame's HUD count;
        // the encoder also empties the list by itself once it holds more than 256 passes, so a
        // tick opening more than that would lose its first ones.
        CommandEncoder.PASSES.clear();
        TestGame.act("@tick 1");
        int hud = 0;
        int text = 0;
        for (RenderPass pass : CommandEncoder.PASSES) {
            for (var drawn : pass.drawnByPipeline.entrySet()) {
                hud += drawn.getValue();
                // Identity comparison on the pipeline object: text drawn through any other
                // pipeline counts only toward hud.
                if (drawn.getKey() == RenderPipelines.msdfFontOutlinePipeline) {
                    text += drawn.getValue();
                }
            }
        }
        return new Frame(worldTotal() - before, hud, text);
    }

    @SuppressWarnings("unchecked")
    private static <S> S setting(Module module, String name) {
        // Matches on display name and takes the first hit; a name that is not there throws
        // NoSuchElementException from orElseThrow, and because the cast is unchecked a wrong
        // requested type fails only where the caller assigns the result.
        return (S) module.getSettings().stream().filter(s -> name.equals(s.getDisplayName())).findFirst().orElseThrow();
    }

    private static long tabNames() {
        // DRAWN is cleared so only this frame's strings count; the names starting with "Tab" are
        // the crowd of the tab list test, so the count assumes nothing else drawn starts that way.
        class_332.DRAWN.clear();
        frame();
        return class_332.DRAWN.stream().filter(s -> s.startsWith("Tab")).count();
    }

    @Test
    void tntTimerDrawsTheFuseTimeOfATntEntity() {
        class_1541 tnt = spawn(new class_1541(mc().field_1687), 0, 0, 3);
        TntTimerModule module = on(TntTimerModule.class);
        try {
            // "4.0" for 80 ticks: three outlined glyphs of six indices each.
            assertEquals(18, frame().outlinedText());
            // At the same rate as 80 ticks to 4.0, 200 ticks shows as 10.0: four glyphs, 4 × 6 =
            // 24.
            tnt.fuse = 200;
            assertEquals(24, frame().outlinedText());
            SelectorWidget format = setting(module, "Формат");
            // In tick format the fuse is printed as a three-digit count, which again gives 3 × 6 =
            // 18.
            format.setValue("Тики");
            assertEquals(18, frame().outlinedText());
            // Put back so the shared setting does not change the text this module draws in later
            // tests.
            format.setValue("Секунды");
        } finally {
            off(module);
            tnt.method_31472();
        }
        // With the module off and the entity removed, no outlined text is drawn at all.
        assertEquals(0, frame().outlinedText());
    }

    @Test
    void predictionDrawsTheFlightOfAMovingArrow() {
        class_1665 arrow = spawn(new class_1665(mc().field_1687), 0, 1, 3);
        ProjectilePrediction module = on(ProjectilePrediction.class);
        try {
            // The count with the arrow at rest is the baseline, so the assertion needs only extra
            // vertices from the prediction, not a fixed number.
            int resting = frame().world();
            arrow.method_18800(0, 0.2, 1.5);
            Frame flying = frame();
            assertTrue(flying.world() > resting, flying + " vs " + resting);
        } finally {
            off(module);
            arrow.method_31472();
        }
    }

    @Test
    void arrowTrailFollowsAnArrowThatMoves() {
        class_1665 arrow = spawn(new class_1665(mc().field_1687), 0, 1, 3);
        ArrowTrailModule module = on(ArrowTrailModule.class);
        try {
            // Before the arrow has moved there is nothing to trail, so the world count is 0.
            assertEquals(0, frame().world());
            for (int i = 1; i <= 3; i++) {
                // Each step shifts the arrow 0.5 in x and 1 in z with a tick after it, so the
                // module sees three distinct positions.
                arrow.method_5814(arrow.method_23317() + 0.5, arrow.method_23318(), arrow.method_23321() + 1);
                TestGame.act("@tick 1");
            }
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
            arrow.method_31472();
        }
    }

    @Test
    void blastRadiusRingsAnEndCrystalAndSignsItsDamage() {
        class_1511 crystal = spawn(new class_1511(mc().field_1687), 0, 0, 4);
        BlastRadiusModule module = on(BlastRadiusModule.class);
        try {
            // One tick runs before the measured one; the measured frame must then show both ring
            // geometry and outlined damage text.
            TestGame.act("@tick 1");
            Frame frame = frame();
            assertTrue(frame.world() > 0, frame.toString());
            assertTrue(frame.outlinedText() > 0, frame.toString());
        } finally {
            off(module);
            crystal.method_31472();
        }
        // The rings' edge is the distance at which the damage falls to the target.
        assertEquals(5.0, BlastRadiusModule.computeEdgeRadius(6.0f, BlastRadiusModule.computeDamage(6.0f, 5.0)), 1.0E-3);
        // A target of 0.5 gives an edge of 12.0, twice the 6.0 power, while a target of 200 gives
        // 0.0.
        assertEquals(12.0, BlastRadiusModule.computeEdgeRadius(6.0f, 0.5f));
        assertEquals(0.0, BlastRadiusModule.computeEdgeRadius(6.0f, 200f));
    }

    @Test
    void crosshairDrawsItsShapeOnTheHud() {
        // The HUD count without the module is the baseline, so the crosshair only has to add
        // vertices to it.
        int vanilla = frame().hud();
        CrosshairModule module = on(CrosshairModule.class);
        try {
            assertTrue(frame().hud() > vanilla);
        } finally {
            off(module);
        }
    }

    @Test
    void hitColorTintsAHurtEntity() {
        class_1309 mob = spawn(new class_1309(mc().field_1687), 0, 0, 5);
        mob.field_6235 = 10;
        HitColorModule module = on(HitColorModule.class);
        try {
            frame();
            // The frame's tick renders the mob, and the stubbed render queue keeps the color and
            // overlay of its last draw; with the module on they must be the flash color and the
            // method_23624(0.0F, false) overlay.
            assertEquals(module.getFlashColor(), mc().field_1769.queue.lastColor);
            assertEquals(class_4608.method_23624(0.0F, false), mc().field_1769.queue.lastOverlay);
        } finally {
            off(module);
        }
        // Set again for the check without the module, since the frame above ran a tick in between.
        mob.field_6235 = 10;
        frame();
        // Without the module the color is -1 and the overlay is built with true, so the two pairs
        // of assertions tell the module's draw apart from the plain one.
        assertEquals(-1, mc().field_1769.queue.lastColor);
        assertEquals(class_4608.method_23624(0.0F, true), mc().field_1769.queue.lastOverlay);
        mob.method_31472();
    }

    @Test
    void trailFollowsThePlayerAsItMoves() {
        TrailModule module = on(TrailModule.class);
        double x = mc().field_1724.method_23317();
        try {
            // The player moves one block along x per tick for four ticks, giving the trail a path
            // to draw.
            for (int i = 1; i <= 4; i++) {
                mc().field_1724.method_5814(x + i, mc().field_1724.method_23318(), mc().field_1724.method_23321());
                TestGame.act("@tick 1");
            }
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
            // Puts the player back at the starting x, because spawn() and later tests place things
            // relative to the player.
            mc().field_1724.method_5814(x, mc().field_1724.method_23318(), mc().field_1724.method_23321());
        }
    }

    @Test
    void hitboxEspBoxesALivingEntityInSight() {
        class_1309 mob = spawn(new class_1309(mc().field_1687), 0, 0, 6);
        HitboxEsp module = on(HitboxEsp.class);
        try {
            TestGame.act("@tick 1");
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
            mob.method_31472();
        }
    }

    @Test
    void regionsQueriesTheServerQuietlyAndOutlinesTheRegionItAnswers() {
        var connection = mc().method_1562().method_48296();
        // Taken before enabling, so the assertion below only sees packets sent after the module
        // started.
        int sent = connection.sent.size();
        WorldGuardRegions module = on(WorldGuardRegions.class);
        try {
            TestGame.act("@tick 1");
            assertTrue(connection.sent.size() > sent, "the /rg i query");
            // A reply in the region-info form; its corners (0, 60, 0) and (10, 70, 10) give the
            // box the module is expected to outline.
            class_7439 reply = new class_7439(class_2561.method_30163("Bounds: (0, 60, 0) -> (10, 70, 10)"), false);
            connection.receive(reply);
            // The reply missing from received shows the module consumed it instead of passing it
            // on.
            assertFalse(connection.received.contains(reply), "the quiet reply is hidden");
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
        }
    }

    @Test
    void chinaHatDrawsAHatOverThePlayer() {
        ChinaHatFeature module = on(ChinaHatFeature.class);
        try {
            // The option is set back to class_5498.field_26664 in finally, before the module is
            // switched off, so later tests render with it as before.
            mc().field_1690.method_31043(class_5498.field_26665);
            assertTrue(frame().world() > 0);
        } finally {
            mc().field_1690.method_31043(class_5498.field_26664);
            off(module);
        }
    }

    @Test
    void damageNumbersPopUpWhenAnAttackedEntityLosesHealth() throws InterruptedException {
        class_1309 mob = spawn(new class_1309(mc().field_1687), 0, 0, 2);
        DamageNumbers module = on(DamageNumbers.class);
        try {
            int quiet = frame().hud();
            // The @mouse 0 action is the attack on the mob two blocks ahead; the count taken
            // before it is the baseline.
            TestGame.act("@mouse 0");
            // The number fades in over its first 8 %.
            Thread.sleep(150);
            assertTrue(frame().hud() > quiet);
        } finally {
            off(module);
            mob.method_31472();
        }
    }

    @Test
    void nameTagsDrawThePlayersNameOverThem() {
        class_745 bob = spawn(new class_745(mc().field_1687, new GameProfile(UUID.randomUUID(), "Bob")), 0, 0, 4);
        NameTagsModule module = on(NameTagsModule.class);
        try {
            // Cleared so the check sees only names drawn during this frame.
            mc().field_1772.drawn.clear();
            frame();
            assertTrue(mc().field_1772.drawn.contains("Bob"), mc().field_1772.drawn.toString());
        } finally {
            off(module);
            bob.method_31472();
        }
    }

    @Test
    void hitEffectPlaysAtTheEntityHit() {
        class_1309 mob = spawn(new class_1309(mc().field_1687), 0, 0, 2);
        HitEffect module = on(HitEffect.class);
        try {
            TestGame.act("@tick 1");
            // Without a hit there is no effect, so the tick alone draws nothing in the world.
            assertEquals(0, frame().world());
            TestGame.act("@mouse 0");
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
            mob.method_31472();
        }
    }

    @Test
    void totemParticlesBurstWhenATotemPops() {
        class_1309 mob = spawn(new class_1309(mc().field_1687), 0, 0, 4);
        TotemParticles module = on(TotemParticles.class);
        try {
            assertEquals(0, frame().world());
            // The packet for the mob with byte 35 is delivered through the connection's receive
            // path; the following frame must then show particles.
            mc().method_1562().method_48296().receive(new class_2663(mob, (byte) 35));
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
            mob.method_31472();
        }
    }

    @Test
    void aspectRatioStretchesTheWorldProjection() {
        // m00 of the projection for argument 70.0F without the module is the reference for both
        // the stretched and the restored value.
        float plain = mc().field_1773.method_22973(70.0F).m00();
        AspectRatioModule module = on(AspectRatioModule.class);
        try {
            float window = (float) mc().method_22683().method_4489() / mc().method_22683().method_4506();
            // Expected m00 = plain × window ÷ (4/3); a 1920×1080 window, for example, gives plain
            // × 1.778 ÷ 1.333 ≈ plain × 1.333.
            assertEquals(plain * window / (4.0F / 3.0F), mc().field_1773.method_22973(70.0F).m00(), 1.0E-4F);
            SelectorWidget mode = setting(module, "Режим");
            mode.setValue("16:10");
            assertEquals(1.6F, AspectRatioModule.getActiveAspectRatio());
            // A stale or unknown saved mode falls back to 4:3.
            mode.setValue("7:3");
            assertEquals(4.0F / 3.0F, AspectRatioModule.getActiveAspectRatio());
        } finally {
            off(module);
        }
        // Exact equality: switching off must give back the very same projection.
        assertEquals(plain, mc().field_1773.method_22973(70.0F).m00());
    }

    @Test
    void optimizationLowersTheVideoOptionsAndRestoresThemWhenDisabled() throws Exception {
        ModuleOverrides module = Client.instance.getModuleManager().getModule(ModuleOverrides.class);
        SelectorWidget when = setting(module, "Когда включать");
        SelectorWidget stage = setting(module, "Ступень");
        Path snapshot = mc().field_1697.toPath().resolve("BelriVik/fps-snapshot.json");
        int distance = mc().field_1690.method_42503().method_41753();
        // The module is fetched without on() and its selectors are chosen before setEnabled, so it
        // starts with these choices.
        when.setValue("Всегда");
        stage.setValue("Максимум FPS");
        module.setEnabled(true);
        try {
            // Two ticks pass before the render distance is compared with the value read before
            // enabling.
            TestGame.act("@tick 2");
            assertTrue(mc().field_1690.method_42503().method_41753() < distance);
            assertTrue(Files.exists(snapshot), "the originals are kept against a crash");
        } finally {
            off(module);
            // The selectors go back to "В бою" and "Свои" so the shared module keeps no "Всегда"
            // trigger after this test.
            when.setValue("В бою");
            stage.setValue("Свои");
        }
        // Disabling restores the original distance and deletes the snapshot.
        assertEquals(distance, mc().field_1690.method_42503().method_41753());
        assertFalse(Files.exists(snapshot));
        // After a crash the next start puts the lowered options back from the snapshot, once.
        Files.writeString(snapshot, "{\"renderDistance\":\"9\",\"unknown\":\"1\"}");
        // load() returns 1 here: the one known key is applied and the unknown key is not counted.
        assertEquals(1, FpsSnapshot.load());
        assertEquals(9, mc().field_1690.method_42503().method_41753());
        assertFalse(Files.exists(snapshot));
        // A snapshot that does not parse yields 0 and is still deleted, so it is not tried again
        // at the next start.
        Files.writeString(snapshot, "not json");
        assertEquals(0, FpsSnapshot.load());
        assertFalse(Files.exists(snapshot));
        // Restores the starting render distance that load() changed to 9.
        mc().field_1690.method_42503().method_41748(distance);
    }

    @Test
    void noFluidLiftsTheFogUnderWaterAndLava() {
        var camera = mc().field_1773.method_19418();
        NoFluidModule module = on(NoFluidModule.class);
        try {
            // camera.submersion is set directly on the stubbed camera; both values must come out
            // as class_5636.field_60563 while the module is on.
            camera.submersion = class_5636.field_27886;
            assertEquals(class_5636.field_60563, new class_758().method_71652(camera));
            camera.submersion = class_5636.field_27885;
            assertEquals(class_5636.field_60563, new class_758().method_71652(camera));
        } finally {
            off(module);
        }
        // With the module off the value passes through unchanged; the next line puts the camera
        // back to field_60563.
        assertEquals(class_5636.field_27885, new class_758().method_71652(camera));
        camera.submersion = class_5636.field_60563;
    }

    @Test
    void extraTabListsMoreThanEightyPlayers() {
        List<class_745> crowd = new ArrayList<>();
        // Ninety players, ten more than the vanilla list's 80 rows, placed 50 below the player.
        for (int i = 0; i < 90; i++) {
            crowd.add(spawn(new class_745(mc().field_1687, new GameProfile(UUID.randomUUID(), "Tab" + i)), 0, -50, 0));
        }
        mc().field_1690.field_1907.method_23481(true);
        try {
            // The vanilla list stops at 80 rows (the local player is one of them).
            assertEquals(79, tabNames());
            ExtraTabModule module = on(ExtraTabModule.class);
            FloatSetting columns = setting(module, "Столбцов");
            // With 5 columns the list is expected to show all 90 names after five ticks.
            columns.withValue(5F);
            try {
                TestGame.act("@tick 5");
                assertEquals(90, tabNames());
            } finally {
                // Put back to 4 before disabling, so the shared setting does not carry 5 into
                // later tests.
                columns.withValue(4F);
                off(module);
            }
        } finally {
            mc().field_1690.field_1907.method_23481(false);
            crowd.forEach(class_1297::method_31472);
            // One tick lets the crowd's removal take effect before the next test.
            TestGame.act("@tick 1");
        }
    }

    @Test
    void blockOutlineDrawsTheTargetedBlock() {
        // The block goes two ahead in z at the player's x and at the y of field_1351 from
        // method_33571(), written straight into the stub world's block map.
        class_2338 pos = class_2338.method_49637(mc().field_1724.method_23317(), mc().field_1724.method_33571().field_1351, mc().field_1724.method_23321() + 2);
        mc().field_1687.blocks.put(pos, new class_2248("stone").method_9564());
        BlockOutline module = on(BlockOutline.class);
        try {
            assertTrue(frame().world() > 0);
        } finally {
            off(module);
        }
        // Switched off, the module draws nothing, so the frame's world count is 0.
        assertEquals(0, frame().world());
        mc().field_1687.blocks.remove(pos);
    }
}
