/*
 * Checks features whose effect shows only in the game's own behaviour: held-item swing poses, a
 * bare command opening a screen, dropped-item rendering, tooltips over hovered container slots,
 * chat replay on rejoining, reconnecting after a lost connection, a font texture report and the
 * watermark frame counter. Each test enables a module through the module helper, which starts the
 * test game first. It then acts with TestGame.act commands and reads game state, the
 * class_332.DRAWN log, captured standard output or private fields through reflection. Every test
 * reverts what it switched on in a finally block. hover is shared with GameplayModulesATest for
 * placing the cursor over a container slot.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_10444;
import net.minecraft.class_11908;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1041;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_412;
import net.minecraft.class_4174;
import net.minecraft.class_419;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_746;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Jobs that show only where the game does what it does: swings, queued tasks, hovered slots, joining and leaving, textures, FPS. */
class GameFidelityTest {
    private static <T extends Module> T module(Class<T> type) {
        // TestGame.mc() is called only so that Client.instance exists before the module lookup.
        TestGame.mc();
        return Client.instance.getModuleManager().getModule(type);
    }

    /** Puts the cursor over a slot of an open container screen (in window pixels), and draws a frame. */
    static void hover(class_465<?> screen, class_1735 slot) throws Exception {
        // field_2776 and field_2800 are read by reflection as the screen's left and top offsets in
        // GUI units; the cursor aims 8 units into the slot from its field_7873 and field_7872
        // position.
        Field left = class_465.class.getDeclaredField("field_2776"), top = class_465.class.getDeclaredField("field_2800");
        left.setAccessible(true);
        top.setAccessible(true);
        class_1041 w = TestGame.mc().method_22683();
        double scale = (double) w.method_4480() / w.method_4486();
        // GUI units become window pixels through method_4480/method_4486: left 100, slot x 8 and a
        // ratio of 2 put the cursor at (100 + 8 + 8) × 2 = 232.
        TestGame.act("@move " + (left.getInt(screen) + slot.field_7873 + 8) * scale + " " + (top.getInt(screen) + slot.field_7872 + 8) * scale);
    }

    @Test
    void aClickSwingsTheHeldItemOfSwingAnimationAndTheThreeDimensionalHands() {
        class_746 player = TestGame.mc().field_1724;
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8288));
        try {
            // Both modules go through the same steps one at a time, each switched off again before
            // the next, so they never act together.
            for (Module hands : List.of(module(SwingAnimation.class), module(HandsModule.class))) {
                hands.setEnabled(true);
                try {
                    // Twelve rounds let any earlier swing settle before the rest pose is taken.
                    TestGame.act("@tick 12");
                    Matrix4f rest = VisualModulesATest.heldItemPose();
                    TestGame.act("@mouse 0");
                    // The pose must differ by more than 1e-4 after the click; the module's name is
                    // the failure message, so it shows which one did not swing.
                    assertFalse(rest.equals(VisualModulesATest.heldItemPose(), 1e-4F), hands.getInfo().getName());
                    TestGame.act("@tick 12");
                    assertTrue(rest.equals(VisualModulesATest.heldItemPose(), 1e-4F), "the swing ends at rest");
                } finally {
                    hands.setEnabled(false);
                }
            }
        } finally {
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
        }
    }

    @Test
    void aBareWardrobeCommandLeavesTheWardrobeOpen() {
        try {
            // One round after the bare command has to pass before field_1755 is checked.
            TestGame.act(".wardrobe", "@tick 1");
            assertInstanceOf(WardrobeScreen.class, TestGame.mc().field_1755);
        } finally {
            TestGame.mc().method_1507(null);
        }
    }

    @Test
    void itemPhysicLiteLaysADroppedItemFlat() {
        ItemPhysicsModule physics = module(ItemPhysicsModule.class);
        SelectorWidget mode = (SelectorWidget) physics.getSettings().stream().filter(s -> "Режим".equals(s.getDisplayName())).findFirst().orElseThrow();
        class_310 mc = TestGame.mc();
        // The item is placed two blocks along z from the player and added to the world, so it is
        // drawn on the next round.
        class_1542 item = new class_1542(mc.field_1687);
        item.method_6979(new class_1799(class_1802.field_8288));
        item.method_5814(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321() + 2.0);
        mc.field_1687.method_53875(item);
        // The old mode is saved here and written back in finally.
        String old = mode.getValue();
        try {
            physics.setEnabled(true);
            mode.setValue("ItemPhysic Lite");
            TestGame.act("@tick 1");
            // Lite lays the item on its back, its own up axis turned by the item's yaw (0) along the ground.
            Vector3f up = new Matrix4f(class_10444.LAST_POSE).transformDirection(new Vector3f(0, 1, 0)).normalize();
            // LAST_POSE is copied before use, and transformDirection ignores translation, so only
            // the rotation is compared; the item's up axis must end within 1e-3 of +z.
            assertTrue(up.equals(new Vector3f(0, 0, 1), 1e-3F), up.toString());
        } finally {
            mode.setValue(old);
            physics.setEnabled(false);
            mc.field_1687.method_2945(item.method_5628(), class_1297.class_5529.field_26998);
        }
    }

    @Test
    void holdingAltOverAShulkerInAChestShowsWhatItHolds() throws Exception {
        ShulkerPreviewModule preview = module(ShulkerPreviewModule.class);
        class_310 mc = TestGame.mc();
        class_1799 shulker = new class_1799(new class_1747("shulker_box", new class_2480("shulker_box")));
        // The stack carries two contained stacks under field_49622; the assertion expects exactly
        // two "item" entries drawn, one per contained stack.
        shulker.method_57379(class_9334.field_49622, new class_9288(List.of(new class_1799(class_1802.field_8288), new class_1799(class_1802.field_8288))));
        class_1707 handler = new class_1707(7, mc.field_1724.method_31548(), 3);
        // Container slot 4 holds the shulker and is the slot hovered below.
        handler.method_7611(4).method_7673(shulker);
        class_476 screen = new class_476(handler, mc.field_1724.method_31548(), class_2561.method_43470("Chest"));
        long window = mc.method_22683().method_4490();
        try {
            preview.setEnabled(true);
            mc.method_1507(screen);
            hover(screen, handler.method_7611(4));
            // Key 342 is sent as pressed, with action 1, before the frame, and released with
            // action 0 in finally, so the key does not stay down for later tests.
            mc.field_1774.method_1466(window, 1, new class_11908(342, 0, 0));
            // DRAWN is emptied just before the one round, so the count covers only that frame.
            class_332.DRAWN.clear();
            TestGame.act("@tick 1");
            assertEquals(2, class_332.DRAWN.stream().filter("item"::equals).count());
        } finally {
            mc.field_1774.method_1466(window, 0, new class_11908(342, 0, 0));
            mc.method_1507(null);
            preview.setEnabled(false);
        }
    }

    @Test
    void appleSkinAddsHungerAndSaturationToTheHoveredFoodsTooltip() throws Exception {
        AppleSkinModule appleSkin = module(AppleSkinModule.class);
        class_310 mc = TestGame.mc();
        class_1799 food = new class_1799(class_1802.field_8463);
        // The food component carries 5 and 6.0F, which the tooltip line must show as "+5" and
        // "+6".
        food.method_57379(class_9334.field_50075, new class_4174(5, 6.0F, false));
        class_1707 handler = new class_1707(7, mc.field_1724.method_31548(), 3);
        handler.method_7611(4).method_7673(food);
        class_476 screen = new class_476(handler, mc.field_1724.method_31548(), class_2561.method_43470("Chest"));
        boolean was = appleSkin.isEnabled();
        try {
            appleSkin.setEnabled(true);
            mc.method_1507(screen);
            hover(screen, handler.method_7611(4));
            class_332.DRAWN.clear();
            TestGame.act("@tick 1");
            // If no line matches, the whole DRAWN list is printed as the message.
            assertTrue(class_332.DRAWN.stream().anyMatch(line -> line.contains("+5") && line.contains("+6")), class_332.DRAWN.toString());
        } finally {
            mc.method_1507(null);
            appleSkin.setEnabled(was);
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    void betterChatReplaysAServersHistoryOnJoining() throws Exception {
        class_338 chat = TestGame.mc().field_1705.method_1743();
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        ChatModule better = module(ChatModule.class);
        boolean was = better.isEnabled();
        // System.nanoTime makes the line unique, so it cannot match text left by an earlier test.
        String line = "remember " + System.nanoTime();
        try {
            better.setEnabled(true);
            // The test joins, adds the line and leaves with a bare @server; field_1755 is cleared
            // and method_1808(true) is called on the chat before joining the same address again.
            TestGame.act("@server history.example", "@tick 1");
            chat.method_1812(class_2561.method_43470(line));
            TestGame.act("@server");
            TestGame.mc().method_1507(null);
            chat.method_1808(true);
            TestGame.act("@server history.example", "@tick 1");
            // The chat's private line list field_2061 is read directly and searched for the line's
            // text after rejoining.
            assertTrue(((List<class_303>) lines.get(chat)).stream().anyMatch(l -> l.comp_893().getString().contains(line)));
        } finally {
            TestGame.act("@server");
            TestGame.mc().method_1507(null);
            better.setEnabled(was);
        }
    }

    @Test
    void autoReconnectRejoinsAfterTheConnectionIsLost() throws Exception {
        AutoReconnect module = module(AutoReconnect.class);
        // The delay setting is found by its display name; finally sets it back to 5.
        FloatSetting delay = (FloatSetting) module.getSettings().stream().filter(s -> "Задержка, сек".equals(s.getDisplayName())).findFirst().orElseThrow();
        try {
            module.setEnabled(true);
            delay.setValue(1);
            // Joining, one round, then a bare @server loses the connection, after which field_1755
            // must hold a class_419.
            TestGame.act("@server play.test", "@tick 1", "@server");
            assertInstanceOf(class_419.class, TestGame.mc().field_1755);
            TestGame.act("@tick 1");
            // A real pause of 1050 ms outlasts the 1-second delay, so the round after it must have
            // replaced the screen with a class_412.
            Thread.sleep(1050);
            TestGame.act("@tick 1");
            assertInstanceOf(class_412.class, TestGame.mc().field_1755);
        } finally {
            delay.setValue(5);
            module.setEnabled(false);
            TestGame.mc().method_1507(null);
        }
    }

    @Test
    void aFontWhoseAtlasIsMissingIsReported() {
        TestGame.mc();
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Standard output is swapped for an autoflushing stream into a buffer while the font is
        // built, and put back in finally before the assertion, so an assertion message prints
        // normally.
        System.setOut(new PrintStream(seen, true));
        try {
            BitmapFont.builder().setName("missing").setAtlasId("missing_atlas").setMetricsId("regular").build();
        } finally {
            System.setOut(out);
        }
        // The expected line names the missing atlas path under the belrivik namespace; the whole
        // captured output is the failure message.
        assertTrue(seen.toString().contains("Failed to load texture: belrivik:fonts/missing_atlas.png"), seen.toString());
    }

    @Test
    void theWatermarkShowsTheFramesDrawnEachSecond() throws Exception {
        gne.InterfaceModule hud = module(gne.InterfaceModule.class);
        // fpsRolling is static, read with fps.get(null), and holds a RollingText whose private
        // text is the displayed number.
        Field fps = HudOverlay.class.getDeclaredField("fpsRolling"), text = RollingText.class.getDeclaredField("text");
        fps.setAccessible(true);
        text.setAccessible(true);
        try {
            hud.setEnabled(true);
            hud.getElements().getSetting("Watermark").setToggled(true);
            // About ten frames a second for two seconds, so one whole second is counted at that pace.
            for (long end = System.currentTimeMillis() + 2200; System.currentTimeMillis() < end; Thread.sleep(100)) TestGame.act("@tick 1");
            // With about 100 ms per round, one second holds roughly 10 rounds; the band from 5 to
            // 11 allows for rounds that take longer than the pause and for where the counting
            // window falls.
            int shown = Integer.parseInt((String) text.get(fps.get(null)));
            assertTrue(shown >= 5 && shown <= 11, "shown " + shown);
        } finally {
            hud.getElements().getSetting("Watermark").setToggled(false);
            hud.setEnabled(false);
        }
    }
}
