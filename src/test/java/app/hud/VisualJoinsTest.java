/*
 * Tests visual settings where they join the game's own rendering. Each test enables a module,
 * changes a setting through VisualModulesATest.set, ticks the game, and checks a recorded result:
 * a queued model key, the fog colour, the water colour, a weather draw count, vertices per layer,
 * or the held item's pose. Helpers from VisualModulesATest spawn a mob in front of the player,
 * remove it, and read the held item's pose. Every test turns its module and settings back off in
 * finally blocks, because all tests share one running game.
 */
package app.hud;

import static app.hud.VisualModulesATest.heldItemPose;
import static app.hud.VisualModulesATest.mobInFront;
import static app.hud.VisualModulesATest.module;
import static app.hud.VisualModulesATest.remove;
import static app.hud.VisualModulesATest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_758;
import net.minecraft.class_761;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;

/** Visual settings joined where the game does that work, each seen through what the stand-ins record. */
class VisualJoinsTest {
    private static boolean glowModelDrawn() {
        class_761 world = TestGame.mc().field_1769;
        // Clearing the queued models first means the key check sees only what this single tick
        // queued.
        world.queue.models.clear();
        TestGame.act("@tick 1");
        return world.queue.models.containsKey("belrivik_body_glow");
    }

    @Test
    void bodyGlowPutsTheBarePlayerAndWithCreaturesAMobThroughTheGlowLayer() {
        BodyGlowModule glow = module(BodyGlowModule.class);
        var options = TestGame.mc().field_1690;
        glow.setEnabled(true);
        try {
            // The glow model is expected with this perspective value. It is not expected with
            // field_26664, which is also the value restored at the end.
            options.method_31043(class_5498.field_26665);
            assertTrue(glowModelDrawn());
            options.method_31043(class_5498.field_26664);
            class_1309 mob = mobInFront();
            try {
                // With the creatures option still off, a mob in view must not bring the glow model
                // back.
                assertFalse(glowModelDrawn());
                set(glow, "Существа", true);
                assertTrue(glowModelDrawn());
                // 20 blocks away the mob is out of a range of 8 and within the default 64.
                mob.method_5814(mob.method_23317(), mob.method_23318(), mob.method_23321() + 18.0);
                set(glow, "Дальность", 8);
                // The mob now sits 20 blocks away, so a range of 8 drops it and the default 64
                // brings it back.
                assertFalse(glowModelDrawn());
                set(glow, "Дальность", 64);
                assertTrue(glowModelDrawn());
            } finally {
                set(glow, "Существа", false);
                // The mob is removed even if an assertion failed, so it cannot show up in later
                // tests.
                remove(mob);
            }
        } finally {
            glow.setEnabled(false);
            options.method_31043(class_5498.field_26664);
        }
    }

    @Test
    void colouredFogReachesTheGameFogWithTheCustomSkyOff() {
        Ambience ambience = module(Ambience.class);
        // A private fog object is read from the renderer so that its colour and start can be
        // compared directly.
        class_758 fog = VisualModulesATest.field(TestGame.mc().field_1773, "field_60793");
        ambience.setEnabled(true);
        try {
            set(ambience, "Цветной туман", true);
            TestGame.act("@tick 1");
            Color c = ambience.getFogColor();
            // Each colour channel is scaled from 0..255 to 0..1, and the density goes in the w
            // component; a red channel of 255, for example, becomes 1.0F.
            assertEquals(new Vector4f(c.getRed() / 255.0F, c.getGreen() / 255.0F, c.getBlue() / 255.0F, ambience.getFogDensity()), fog.color);
            assertEquals(ambience.fogStartSlider.getValue(), fog.start);
        } finally {
            set(ambience, "Цветной туман", false);
            ambience.setEnabled(false);
        }
        TestGame.act("@tick 1");
        // Once the module is off and a tick has run, the fog's w is back to 1.0 rather than the
        // module's density.
        assertEquals(1.0F, fog.color.w);
    }

    @Test
    void waterColourFollowsTheBetterWorldSetting() {
        WeatherModule weather = module(WeatherModule.class);
        class_761 world = TestGame.mc().field_1769;
        // The current colour is saved so it can be compared after the module is turned off.
        int plain = world.waterColor;
        weather.setEnabled(true);
        try {
            weather.waterTintSetting.setToggled(true);
            TestGame.act("@tick 1");
            // The mask keeps only the low 24 RGB bits, so an ARGB colour of 0xFF3366CC is compared
            // as 0x3366CC.
            assertEquals(weather.waterColor.getColor().getRGB() & 0xFFFFFF, world.waterColor);
        } finally {
            weather.waterTintSetting.setToggled(false);
            weather.setEnabled(false);
        }
        TestGame.act("@tick 1");
        assertEquals(plain, world.waterColor);
    }

    @Test
    void noRenderHidesRainAndSnow() {
        NoRenderModule noRender = module(NoRenderModule.class);
        class_638 world = TestGame.mc().field_1687;
        var weather = TestGame.mc().field_1769.weather;
        // The current rain level is saved, and 1.0 is forced so that weather gets drawn; the
        // finally block restores the saved level.
        float rain = world.method_8430(1.0F);
        world.method_8519(1.0F);
        try {
            int before = weather.drawn;
            TestGame.act("@tick 1");
            // The counter must first rise across a normal tick, which proves weather is drawn at
            // all, so an unchanged count later can be put down to the setting.
            assertTrue(weather.drawn > before);
            noRender.setEnabled(true);
            set(noRender, "Дождь и снег", true);
            before = weather.drawn;
            TestGame.act("@tick 1");
            assertEquals(before, weather.drawn);
        } finally {
            set(noRender, "Дождь и снег", false);
            noRender.setEnabled(false);
            world.method_8519(rain);
        }
    }

    /** Vertices the round drew, by layer. */
    private static Map<String, Integer> drawnByLayer() {
        // The counts are cleared and then filled by one tick. Keys are turned into strings so that
        // two rounds can be compared as plain maps.
        var drawn = TestGame.mc().method_22940().method_23000().drawnVertices;
        drawn.clear();
        TestGame.act("@tick 1");
        Map<String, Integer> out = new HashMap<>();
        drawn.forEach((layer, count) -> out.put(layer.toString(), count));
        return out;
    }

    @Test
    void targetEspRadarDrawsARadarNotTheProjector() throws InterruptedException {
        TargetEspModule esp = module(TargetEspModule.class);
        esp.setEnabled(true);
        class_1309 mob = mobInFront();
        try {
            Thread.sleep(200); // the effect fades in
            set(esp, "Режим", "Проектор");
            Map<String, Integer> projector = drawnByLayer();
            set(esp, "Режим", "Радар");
            Map<String, Integer> radar = drawnByLayer();
            assertFalse(radar.isEmpty());
            // The projector and radar rounds must differ in which layers got how many vertices, so
            // a radar that drew the projector's geometry would fail.
            assertNotEquals(projector, radar);
        } finally {
            set(esp, "Режим", "Кольцо");
            remove(mob);
            esp.setEnabled(false);
        }
    }

    /** The held item's pose after a round some time after the last. */
    private static Matrix4f poseLater() throws InterruptedException {
        // A 60 ms pause lets any time-based animation advance between two rounds.
        Thread.sleep(60);
        return heldItemPose();
    }

    @Test
    void holdingTheInspectKeyTurnsTheHandsOverSeveralFrames() throws InterruptedException {
        HandsModule hands = module(HandsModule.class);
        class_746 player = TestGame.mc().field_1724;
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8288));
        hands.setEnabled(true);
        try {
            // Five ticks let the pose settle before the baseline pose is taken.
            TestGame.act("@tick 5");
            Matrix4f plain = poseLater();
            TestGame.act("@key 67 down");
            Matrix4f first = poseLater();
            // The first pose after the key goes down already differs, and the poses six rounds
            // later differ again, which shows the turn spans several frames.
            assertNotEquals(plain, first);
            Matrix4f later = first;
            for (int i = 0; i < 6; i++) later = poseLater();
            assertNotEquals(first, later);
            TestGame.act("@key 67 up");
            for (int i = 0; i < 6; i++) later = poseLater();
            // Six rounds after the key is released, the pose must match the baseline exactly.
            assertEquals(plain, later);
        } finally {
            // The key is released again here so it cannot stay held if an assertion failed
            // earlier.
            TestGame.act("@key 67 up");
            hands.setEnabled(false);
            // Putting field_8037 in the main hand undoes the item placed there at the start.
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
        }
    }
}
