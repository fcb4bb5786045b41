/*
 * Enables gameplay modules one at a time in the running test game, drives them with simulated
 * keys, mouse buttons and TestGame.act commands, and checks the outcome in player state, sent
 * packets, chat text, world entities and screens. The helpers on, off and set push a restoring
 * action onto undo before each change. restore, run after every test, replays that list in reverse
 * and then resets keys, buttons, screens, inventory, health, food, effects, perspective, spawned
 * entities and the GPS target. Packet checks take the size of the sent list before an action and
 * count only what came after. Tests that depend on millisecond timers mix rounds with real sleeps
 * through until or explicit Thread.sleep calls.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import BelriVik.Mixins.Access.IMinecraftClientMixin;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_11908;
import net.minecraft.class_11910;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1511;
import net.minecraft.class_1542;
import net.minecraft.class_1707;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2824;
import net.minecraft.class_2846;
import net.minecraft.class_2868;
import net.minecraft.class_2886;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_408;
import net.minecraft.class_4174;
import net.minecraft.class_418;
import net.minecraft.class_476;
import net.minecraft.class_490;
import net.minecraft.class_5498;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_9334;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Gameplay modules, part A, each enabled in the running game and driven by the player's input. */
class GameplayModulesATest {
    /**
     * Restoring actions, run last-first by restore; each entry captures the value it must put
     * back.
     */
    private final List<Runnable> undo = new ArrayList<>();
    /**
     * Entities a test spawned, removed by id in restore.
     */
    private final List<class_1297> added = new ArrayList<>();

    // ---- helpers ----

    private static class_310 mc() {
        return TestGame.mc();
    }

    private static class_746 p() {
        return mc().field_1724;
    }

    /**
     * Records the module's earlier state before enabling it; restore uses setEnabledSilently to
     * put that state back.
     */
    private <T extends Module> T on(Class<T> type) {
        mc();
        T module = Client.instance.getModuleManager().getModule(type);
        boolean was = module.isEnabled();
        undo.add(() -> module.setEnabledSilently(was));
        module.setEnabled(true);
        return module;
    }

    private void off(Class<? extends Module> type) {
        Module module = Client.instance.getModuleManager().getModule(type);
        boolean was = module.isEnabled();
        undo.add(() -> module.setEnabledSilently(was));
        module.setEnabled(false);
    }

    /**
     * Depth-first search by display name that also looks inside BooleanGroupSetting groups; the
     * first match in list order wins, and null means no setting has that name.
     */
    private static Setting<?> find(List<? extends Setting<?>> settings, String name) {
        for (Setting<?> s : settings) {
            if (name.equals(s.getDisplayName())) return s;
            Setting<?> inGroup = s instanceof BooleanGroupSetting group ? find(group.getSettings(), name) : null;
            if (inGroup != null) return inGroup;
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void set(Module module, String name, Object value) {
        Setting<?> s = find((List) module.getSettings(), name);
        if (s instanceof BooleanSetting b) {
            boolean was = b.isToggled();
            // Because undo runs in reverse, setting the same name twice still ends at the first
            // saved value: true, then false, then true records true and false, and replaying false
            // and then true leaves true.
            undo.add(() -> b.setToggled(was));
            b.setToggled((Boolean) value);
        } else if (s instanceof FloatSetting f) {
            float was = f.getValue();
            undo.add(() -> f.setValue(was));
            f.setValue(((Number) value).floatValue());
        } else if (s instanceof IntSetting i) {
            int was = i.getIntValue();
            undo.add(() -> i.setIntValue(was));
            i.setIntValue((Integer) value);
        } else {
            SelectorWidget w = (SelectorWidget) s;
            String was = w.getValue();
            undo.add(() -> w.setValue(was));
            w.setValue((String) value);
        }
    }

    private static void tick(int n) {
        TestGame.act("@tick " + n);
    }

    /** Runs rounds (with a short real pause, for the modules that count milliseconds) until the condition holds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Up to 60 rounds with 20 ms sleeps, about 1.2 s of real time. The condition is checked
        // right after each round, and false comes back only if it never held, which the negative
        // checks rely on.
        for (int i = 0; i < 60; i++) {
            tick(1);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static void key(int key, boolean down) {
        // Sends the key with action 1 for down and 0 for up through field_1774.method_1466, the
        // same call GameFidelityTest uses.
        mc().field_1774.method_1466(mc().method_22683().method_4490(), down ? 1 : 0, new class_11908(key, 0, 0));
    }

    private static void mouse(int button, boolean down) {
        // Buttons go through field_1729.method_1601 with the same 1 or 0 action, so restore can
        // release them whatever a test left pressed.
        mc().field_1729.method_1601(mc().method_22683().method_4490(), new class_11910(button, 0), down ? 1 : 0);
    }

    private static void slot(int index, class_1799 stack) {
        p().method_31548().method_5447(index, stack);
    }

    private static class_1799 slot(int index) {
        return p().method_31548().method_5438(index);
    }

    private static int selected() {
        return p().method_31548().method_67532();
    }

    private static List<class_2596<?>> sent() {
        return mc().method_1562().sent;
    }

    private static long sentOf(Class<?> type, int from) {
        // Counts packets of the given type sent at or after index from; taking from just before an
        // action keeps earlier traffic out of the count.
        return sent().subList(from, sent().size()).stream().filter(type::isInstance).count();
    }

    private static String chat() throws Exception {
        var field = class_338.class.getDeclaredField("field_2061");
        field.setAccessible(true);
        StringBuilder all = new StringBuilder();
        // Joins the text of every line in the private field_2061 list with newlines, so contains
        // checks search all of chat at once.
        for (Object line : (List<?>) field.get(mc().field_1705.method_1743())) all.append(((class_303) line).comp_893().getString()).append('\n');
        return all.toString();
    }

    private static void clearChat() {
        mc().field_1705.method_1743().method_1808(false);
    }

    /** Puts the entity d blocks in front of the player (who looks along +z), so the crosshair finds it on the next tick. */
    private <T extends class_1297> T spawn(T entity, double d) {
        entity.method_5814(p().method_23317(), p().method_23318(), p().method_23321() + d);
        mc().field_1687.method_53875(entity);
        added.add(entity);
        return entity;
    }

    private class_745 bot() {
        // A player with a random UUID, named "Bot", placed two blocks ahead.
        return spawn(new class_745(mc().field_1687, new GameProfile(UUID.randomUUID(), "Bot")), 2);
    }

    /** Clicks the left mouse button at what the crosshair points at. */
    private static void attack() {
        TestGame.act("@mouse 0");
    }

    private static class_476 openChest(class_1799... stacks) {
        class_1707 handler = new class_1707(7, p().method_31548(), 3);
        for (int i = 0; i < stacks.length; i++) handler.method_7611(i).method_7673(stacks[i]);
        // The handler is also assigned to p().field_7512 before the screen opens; restore sets
        // field_7512 back to field_7498.
        p().field_7512 = handler;
        class_476 screen = new class_476(handler, p().method_31548(), class_2561.method_43470("Chest"));
        mc().method_1507(screen);
        return screen;
    }

    @AfterEach
    void restore() {
        // Reverse order, so a value changed twice ends at its first saved state.
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
        undo.clear();
        mouse(0, false);
        mouse(1, false);
        // Releases every key the tests press, even ones already up.
        for (int k : new int[]{87, 67, 342}) key(k, false);
        mc().method_1507(null);
        class_746 p = p();
        p.field_7512 = p.field_7498;
        // Empties inventory indices 0 to 40 and selects index 0 with method_61496, so tests that
        // compare selected() with 0 start there.
        for (int i = 0; i < 41; i++) slot(i, class_1799.field_8037);
        p.method_31548().method_61496(0);
        // Health goes back to method_6063, food to 20 and the field_5925 effect is removed, so
        // hunger, death and effect tests do not carry over.
        p.method_6033(p.method_6063());
        p.method_7344().method_7580(20);
        p.method_6016(class_1294.field_5925);
        mc().field_1690.field_1867.method_23481(false);
        mc().field_1690.field_1904.method_23481(false);
        mc().field_1690.method_31043(class_5498.field_26664);
        // field_1765 is set to null so no crosshair target carries over.
        mc().field_1765 = null;
        // Spawned entities are removed with field_26999, the GPS target is cleared and one round
        // runs so the modules see the reset state.
        for (class_1297 e : added) mc().field_1687.method_2945(e.method_5628(), class_1297.class_5529.field_26999);
        GpsCommand.clearTarget();
        tick(1);
    }

    // ---- movement and view ----

    @Test
    void sprintStartsWhileWalkingForwardUnlessHungry() throws Exception {
        on(SprintModule.class);
        key(87, true);
        // until gives the module up to 60 rounds to start the sprint.
        assertTrue(until(() -> p().method_5624()), "walking forward with Sprint on makes the player sprint");
        key(87, false);
        tick(1);
        assertFalse(p().method_5624());
        // field_1867 is set false after the first part, as restore also does, so the hunger part
        // begins from the same state.
        mc().field_1690.field_1867.method_23481(false);

        // Food 6 is the bound the message names: until must run all 60 rounds without a sprint.
        p().method_7344().method_7580(6);
        key(87, true);
        assertFalse(until(() -> p().method_5624()), "no sprint at food 6 or less");
    }

    @Test
    void clickPearlThrowsFromTheHotbarOnItsKeyAndGoesBack() throws Exception {
        set(on(ClickPearlModule.class), "Бинд на перку", 80);
        slot(2, new class_1799(class_1802.field_8634, 4));
        int from = sent().size();
        TestGame.act("@key 80");
        assertEquals(2, selected());
        // Index 2 is selected, class_2868(2) is among the packets after from, exactly one
        // class_2886 follows, and chat names the slot one-based as 3.
        assertTrue(sent().subList(from, sent().size()).contains(new class_2868(2)));
        assertEquals(1, sentOf(class_2886.class, from));
        assertTrue(chat().contains("брошен из слота 3"));
        assertTrue(until(() -> selected() == 0), "the previous slot comes back after the throw");

        slot(2, class_1799.field_8037);
        // Index 12 now holds the only pearls; the module must not use them, leaving index 0
        // selected and reporting in chat.
        slot(12, new class_1799(class_1802.field_8634, 4));
        TestGame.act("@key 80");
        assertEquals(0, selected(), "pearls outside the hotbar are never used");
        assertTrue(chat().contains("не найден в хотбаре"));
    }

    @Test
    void zoomHoldsWhileTheKeyIsDownButNotOnAScreen() throws Exception {
        ZoomModule zoom = on(ZoomModule.class);
        key(67, true);
        tick(1);
        assertTrue(zoom.isZoomed());
        // The factor is checked after a real 30 ms pause, with no further round, and must already
        // be above 1.
        Thread.sleep(30);
        assertTrue(zoom.getZoomFactor() > 1.0F);
        key(67, false);
        tick(1);
        assertFalse(zoom.isZoomed());

        // With a class_408 screen open, the same key press leaves isZoomed false.
        mc().method_1507(new class_408(""));
        key(67, true);
        tick(1);
        assertFalse(zoom.isZoomed(), "a screen stops the zoom");
    }

    @Test
    void freeLookSwitchesToThirdPersonAndBack() {
        FreeLookModule freeLook = Client.instance.getModuleManager().getModule(FreeLookModule.class);
        set(freeLook, "Только при удержании", false);
        on(FreeLookModule.class);
        assertEquals(class_5498.field_26665, mc().field_1690.method_31044());
        freeLook.setEnabled(false);
        assertEquals(class_5498.field_26664, mc().field_1690.method_31044());

        set(freeLook, "Только при удержании", true);
        on(FreeLookModule.class);
        tick(1);
        assertEquals(class_5498.field_26664, mc().field_1690.method_31044(), "hold mode waits for the key");
        key(342, true);
        tick(1);
        assertEquals(class_5498.field_26665, mc().field_1690.method_31044());
        key(342, false);
        tick(1);
        assertEquals(class_5498.field_26664, mc().field_1690.method_31044());
    }

    @Test
    void fullBrightRaisesGammaOrGivesNightVisionAndRestores() {
        double gamma = mc().field_1690.method_42473().method_41753();
        FullBrightModule fullBright = on(FullBrightModule.class);
        tick(1);
        // The default mode raises the gamma value to 16.
        assertEquals(16.0, mc().field_1690.method_42473().method_41753(), 1e-6);
        set(fullBright, "Режим", "Гамма");
        tick(1);
        assertEquals(gamma, mc().field_1690.method_42473().method_41753(), 1e-6, "the other mode puts the gamma back");
        assertNotNull(p().method_6112(class_1294.field_5925));
        fullBright.setEnabled(false);
        assertNull(p().method_6112(class_1294.field_5925));
    }

    // ---- death ----

    @Test
    void deathPointMarksTheDeathAndClearsOnArrival() throws Exception {
        on(DeathPointModule.class);
        double x = p().method_23317(), y = p().method_23318(), z = p().method_23321();
        // The start position is queued for restore, so moving the player does not carry over.
        undo.add(() -> p().method_5814(x, y, z));
        // Death happens at (10.5, 64, -3.2): chat shows X 10, and the GPS target is expected at z
        // -4, the floor of -3.2, and at y 64, the feet height.
        p().method_5814(10.5, 64, -3.2);
        tick(1);
        Thread.sleep(800);
        p().method_6033(0);
        tick(1);
        assertTrue(chat().contains("Точка смерти: X 10"), chat());
        assertTrue(GpsCommand.active);
        assertEquals(-4, GpsCommand.target.z, 1e-9);
        assertEquals(64, GpsCommand.target.y, 1e-9, "the feet, not the eyes");
        // Coming back to life on the same spot counts as arrival at the mark, which must clear the
        // GPS target and report in chat.
        p().method_6033(20);
        tick(1);
        assertFalse(GpsCommand.active, "standing at the mark clears it");
        assertTrue(chat().contains("Точка смерти достигнута"));
    }

    @Test
    void autoRespawnLeavesTheDeathScreen() {
        // DeathPointModule is switched off so only AutoRespawn reacts to this death.
        off(DeathPointModule.class);
        on(AutoRespawnModule.class);
        p().method_6033(0);
        mc().method_1507(new class_418(class_2561.method_43470("You died!"), false));
        tick(1);
        assertNull(mc().field_1755);
        // After one round the death screen is gone and method_6032 must equal method_6063, the
        // value restore also resets health to.
        assertEquals(p().method_6063(), p().method_6032());
    }

    // ---- items and inventory ----

    @Test
    void fastXpThrowsEveryTickWhileUseIsHeld() {
        FastXpModule fastXp = on(FastXpModule.class);
        slot(0, new class_1799(class_1802.field_8287, 64));
        mouse(1, true);
        int from = sent().size();
        // Holding button 1 for 5 rounds must send exactly 5 class_2886 packets, one per round.
        tick(5);
        assertEquals(5, sentOf(class_2886.class, from));

        slot(0, class_1799.field_8037);
        // With the stack only in field_6171, nothing is thrown until "Из второй руки" is enabled,
        // after which a class_2886 for field_5810 appears.
        p().method_5673(class_1304.field_6171, new class_1799(class_1802.field_8287, 64));
        from = sent().size();
        tick(3);
        assertEquals(0, sentOf(class_2886.class, from), "the off hand only with its setting");
        set(fastXp, "Из второй руки", true);
        tick(3);
        assertTrue(sent().subList(from, sent().size()).contains(new class_2886(class_1268.field_5810)));
    }

    @Test
    void itemScrollerMovesTheHoveredStackOnAWheelTurn() throws Exception {
        on(ItemScrollerModule.class);
        slot(9, new class_1799(class_1802.field_8288));
        class_476 screen = openChest();
        GameFidelityTest.hover(screen, screen.method_17577().method_7611(27));
        long window = mc().method_22683().method_4490();
        // A scroll of -1 over hovered menu slot 27 must leave container slot 0 empty; +1 then
        // moves the stack from inventory index 9 into container slot 0.
        mc().field_1729.method_1598(window, 0, -1);
        assertTrue(screen.method_17577().method_7611(0).method_7677().method_7960(), "down moves container items in, not out");
        mc().field_1729.method_1598(window, 0, 1);
        assertTrue(screen.method_17577().method_7611(0).method_7677().method_31574(class_1802.field_8288));
        assertTrue(slot(9).method_7960());
    }

    @Test
    void chestSorterSortsTheChestByName() throws Exception {
        ChestSorter sorter = on(ChestSorter.class);
        set(sorter, "Пауза между щелчками, мс", 40);
        class_476 screen = openChest(new class_1799(class_1802.field_8288), new class_1799(class_1802.field_8634, 3), new class_1799(class_1802.field_8301, 2));
        TestGame.act("@key 88");
        assertTrue(chat().contains("Сортировка:"));
        var h = screen.method_17577();
        // Sorted by name, the three stacks end in the order field_8301, field_8634, field_8288,
        // and method_34255 must be empty afterwards.
        assertTrue(until(() -> h.method_7611(0).method_7677().method_31574(class_1802.field_8301)
                && h.method_7611(1).method_7677().method_31574(class_1802.field_8634)
                && h.method_7611(2).method_7677().method_31574(class_1802.field_8288)));
        assertTrue(h.method_34255().method_7960());
        clearChat();
        // Sorting contents that are already in order only reports in chat.
        TestGame.act("@key 88");
        assertTrue(chat().contains("Уже разложено"));
        // Without merging, equal items of other counts trade places instead of joining.
        set(sorter, "Складывать одинаковое", false);
        set(sorter, "Порядок", "По количеству");
        // With merging off and count order, counts of 3 and 9 of one item must swap to 9 then 3
        // instead of joining into one stack of 12.
        var pearls = openChest(new class_1799(class_1802.field_8634, 3), new class_1799(class_1802.field_8634, 9)).method_17577();
        TestGame.act("@key 88");
        assertTrue(until(() -> pearls.method_7611(0).method_7677().method_7947() == 9 && pearls.method_7611(1).method_7677().method_7947() == 3));
    }

    @Test
    void fakePlayerSpawnsTheDummyWithTotems() {
        on(FakePlayerModule.class);
        // The dummy is looked up by the fixed id 1448 and must be gone after disabling.
        class_1297 dummy = mc().field_1687.method_8469(1448);
        assertTrue(dummy instanceof class_745);
        assertEquals(3, ((class_745) dummy).method_6079().method_7947());
        assertTrue(((class_745) dummy).method_6079().method_31574(class_1802.field_8288));
        Client.instance.getModuleManager().getModule(FakePlayerModule.class).setEnabled(false);
        assertNull(mc().field_1687.method_8469(1448));
    }

    @Test
    void autoTotemFillsAnEmptyOffHandOnly() {
        // field_6171 already holds field_8255 when the module starts, so the totem at index 12
        // must stay; emptying that slot lets the next round move the totem out of index 12.
        slot(12, new class_1799(class_1802.field_8288));
        p().method_5673(class_1304.field_6171, new class_1799(class_1802.field_8255));
        on(AutoTotemModule.class);
        tick(1);
        assertTrue(slot(12).method_31574(class_1802.field_8288), "an off hand that holds something is left alone");
        p().method_5673(class_1304.field_6171, class_1799.field_8037);
        tick(1);
        assertTrue(p().method_6079().method_31574(class_1802.field_8288));
        assertTrue(slot(12).method_7960());
    }

    @Test
    void autoArmorWearsArmourOnlyInAnEmptySlot() {
        // The armour at index 20 goes to the empty field_6174 slot; a second piece at index 21
        // stays because that slot is now filled.
        slot(20, new class_1799(class_1802.field_8833));
        on(AutoArmorModule.class);
        tick(1);
        assertTrue(p().method_6118(class_1304.field_6174).method_31574(class_1802.field_8833));
        assertTrue(slot(20).method_7960());
        slot(21, new class_1799(class_1802.field_8833));
        tick(1);
        assertFalse(slot(21).method_7960(), "a worn slot is not replaced");
    }

    @Test
    void autoEatEatsFromTheHotbarWhenHungryAndGoesBack() {
        class_1799 bread = new class_1799(new class_1792("bread"));
        bread.method_57379(class_9334.field_50075, new class_4174(5, 6.0F, false));
        slot(4, bread);
        on(AutoEatModule.class);
        // Food 15 does not start eating; 10 does, selecting hotbar index 4, holding field_1904 and
        // sending class_2868(4).
        p().method_7344().method_7580(15);
        tick(1);
        assertEquals(0, selected(), "not hungry enough");
        p().method_7344().method_7580(10);
        int from = sent().size();
        tick(1);
        assertEquals(4, selected());
        assertTrue(mc().field_1690.field_1904.method_1434());
        assertTrue(sent().subList(from, sent().size()).contains(new class_2868(4)));
        // Refilling food to 20 ends eating: index 0 is selected again and field_1904 is released.
        p().method_7344().method_7580(20);
        tick(1);
        assertEquals(0, selected());
        assertFalse(mc().field_1690.field_1904.method_1434());
    }

    @Test
    void inventoryMoveWalksWithAContainerOpenOnly() {
        on(InventoryMoveModule.class);
        // Key 87 is held with a class_408 screen open and field_1894 must stay up; with a
        // class_490 open it must be down, and it stays down after closing because the key is still
        // held.
        mc().method_1507(new class_408(""));
        key(87, true);
        tick(1);
        assertFalse(mc().field_1690.field_1894.method_1434(), "not on the chat screen");
        mc().method_1507(new class_490(p()));
        tick(1);
        assertTrue(mc().field_1690.field_1894.method_1434());
        mc().method_1507(null);
        tick(1);
        assertTrue(mc().field_1690.field_1894.method_1434(), "W still held after closing");
        key(87, false);
    }

    @Test
    void fastSwapPutsTheHotbarTotemInTheOffHandAndReturns() {
        on(FastSwapModule.class);
        slot(5, new class_1799(class_1802.field_8288));
        int from = sent().size();
        // Key 82 selects hotbar index 5 at once; two rounds later exactly one class_2846 has been
        // sent and index 0 is selected again.
        TestGame.act("@key 82");
        assertEquals(5, selected());
        tick(2);
        assertEquals(1, sentOf(class_2846.class, from));
        assertEquals(0, selected());
    }

    @Test
    void itemSwapTakesTheTotemFromTheInventoryOrTheHotbar() {
        on(ItemSwapModule.class);
        slot(12, new class_1799(class_1802.field_8288));
        // A totem at inventory index 12 makes a class_490 open for the swap; after three rounds it
        // sits in method_6079 and the screen is closed.
        TestGame.act("@key 71");
        assertTrue(mc().field_1755 instanceof class_490, "the inventory opens for the swap");
        tick(3);
        assertTrue(p().method_6079().method_31574(class_1802.field_8288));
        assertNull(mc().field_1755);

        p().method_5673(class_1304.field_6171, class_1799.field_8037);
        slot(12, class_1799.field_8037);
        // From hotbar index 3 the swap instead sends one class_2846, selects 3 with class_2868(3)
        // and goes back to index 0 after one round.
        slot(3, new class_1799(class_1802.field_8288));
        int from = sent().size();
        TestGame.act("@key 71");
        assertEquals(1, sentOf(class_2846.class, from), "a hotbar item goes by the swap-hands packet");
        assertTrue(sent().subList(from, sent().size()).contains(new class_2868(3)));
        tick(1);
        assertEquals(0, selected());
    }

    @Test
    void lockSlotKeepsTheLockedSlotFromDropping() {
        set(on(LockSlotModule.class), "Слот 1", true);
        slot(0, new class_1799(class_1802.field_8634, 5));
        slot(1, new class_1799(class_1802.field_8634, 5));
        TestGame.act("@key 81");
        assertEquals(5, slot(0).method_7947());
        p().method_31548().method_61496(1);
        TestGame.act("@key 81");
        assertEquals(4, slot(1).method_7947(), "an unlocked slot drops");
    }

    // ---- combat ----

    @Test
    void shiftTabSneaksAfterHittingAPlayerOnly() {
        on(AutoSneak.class);
        // A class_1511 three blocks ahead is hit first; only the hit on the player from bot() must
        // make method_5715 true, and eight rounds later it is false again.
        spawn(new class_1511(mc().field_1687), 3);
        tick(1);
        attack();
        tick(2);
        assertFalse(p().method_5715(), "only hits on players");
        bot();
        tick(1);
        attack();
        tick(2);
        assertTrue(p().method_5715());
        tick(8);
        assertFalse(p().method_5715());
    }

    @Test
    void tapeMouseClicksWhileTheButtonIsHeld() throws Exception {
        on(AutoClicker.class);
        bot();
        int from = sent().size();
        // Six rounds of about 50 ms with the button up must send no class_2824.
        for (int i = 0; i < 6; i++) {
            tick(1);
            Thread.sleep(50);
        }
        assertEquals(0, sentOf(class_2824.class, from), "nothing while the button is up");
        mouse(0, true);
        from = sent().size();
        for (int i = 0; i < 10; i++) {
            tick(1);
            Thread.sleep(50);
        }
        // Ten rounds with 50 ms sleeps span at least 500 ms, which at about 11 clicks a second is
        // roughly 5; the bound of 3 leaves room for slower rounds.
        assertTrue(sentOf(class_2824.class, from) >= 3, "about 11 clicks a second");
    }

    @Test
    void crystalOptimizerRemovesAHitCrystalAndSkipsTheUsePause() {
        CrystalOptimizer optimizer = on(CrystalOptimizer.class);
        // With the default setting, the hit crystal is removed from the world at once; after
        // "Убирать сразу после удара" is turned off, a second one stays.
        class_1511 crystal = spawn(new class_1511(mc().field_1687), 2);
        tick(1);
        attack();
        assertNull(mc().field_1687.method_8469(crystal.method_5628()));
        set(optimizer, "Убирать сразу после удара", false);
        class_1511 other = spawn(new class_1511(mc().field_1687), 2);
        tick(1);
        attack();
        assertNotNull(mc().field_1687.method_8469(other.method_5628()));

        // Holding button 1 with 64 of field_8301 at hotbar index 0 for one round must leave
        // getUseCooldown at 0.
        slot(0, new class_1799(class_1802.field_8301, 64));
        mouse(1, true);
        tick(1);
        assertEquals(0, ((IMinecraftClientMixin) mc()).getUseCooldown());
    }

    @Test
    void noItemExplosionCancelsBreakingACrystalNearAValuableItem() throws Exception {
        set(on(NoItemExplosionModule.class), "Писать в чат", true);
        // The item lies 4 blocks ahead and the crystal 2 ahead; the attack must send no class_2824
        // and post the [NoItemExplosion] chat line.
        class_1542 item = spawn(new class_1542(mc().field_1687), 4);
        item.method_6979(new class_1799(class_1802.field_8288));
        spawn(new class_1511(mc().field_1687), 2);
        tick(1);
        int from = sent().size();
        attack();
        assertEquals(0, sentOf(class_2824.class, from));
        assertTrue(chat().contains("[NoItemExplosion]"), chat());
        // Moving the item 60 blocks further along z lets the next attack through, so exactly one
        // class_2824 is counted from the same start.
        item.method_5814(item.method_23317(), item.method_23318(), item.method_23321() + 60);
        tick(1);
        attack();
        assertEquals(1, sentOf(class_2824.class, from), "a far item does not stop the hit");
    }

    @Test
    void hitAndKillSoundsPlayOnAHitAndOnTheKill() {
        on(HitSoundModule.class);
        on(KillSound.class);
        class_745 bot = bot();
        tick(1);
        // The size of the played list is taken before the hit; the hit must add exactly one entry
        // and make hit_bow the last key.
        int played = mc().method_1483().played.size();
        attack();
        assertEquals("hit_bow", MagicVisualSounds.getLastKey());
        assertEquals(played + 1, mc().method_1483().played.size());
        // Status byte 3 on the hit bot must play the kill key; the same byte on a bot that was
        // never hit adds nothing.
        bot.method_5711((byte) 3);
        assertEquals("kill_player_pulse", MagicVisualSounds.getLastKey());

        class_745 unhit = bot();
        played = mc().method_1483().played.size();
        unhit.method_5711((byte) 3);
        assertEquals(played, mc().method_1483().played.size(), "no kill sound without a hit");
    }

    @Test
    void pvpAlertWarnsOnceOnLowHealth() throws Exception {
        set(on(PvpAlert.class), "Здоровье — где", "В чат");
        p().method_6033(4);
        tick(3);
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one counts
        // the warnings: text with the warning once splits into 2 parts, giving 1 after three
        // rounds at health 4.
        assertEquals(1, chat().split("Низкое здоровье", -1).length - 1, chat());
    }
}
