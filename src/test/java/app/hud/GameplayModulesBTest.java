/*
 * Tests gameplay modules against the running game from TestGame. Each test enables a module
 * through on(), drives the game with TestGame.act commands, chat lines from incoming() or packets
 * from receive(), and then reads back sent packets, chat lines, the action bar, sounds or the open
 * screen. mark() runs before each test and records how many packets have already been sent, so
 * sentCommand only sees commands from that test. restore() switches the recorded modules off,
 * resets the screen, server entry, player list, slot 0 and boss bars, and then ticks twice.
 * Several tests sleep in real time before a tick, so their outcome depends on the wall clock as
 * well as on the tick count.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.CommandEncoder;
import BelriVik.Mixins.Hooks.BossBarHudHook;
import client.AntiRelogLeave;
import net.minecraft.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Gameplay modules, part B: each enabled in the running game, its trigger set up, its effect read back. */
class GameplayModulesBTest {
    /**
     * Holds the modules enabled through on() in the current test, for restore() to switch off.
     * JUnit builds a fresh test instance per test method by default, so the list starts empty each
     * time.
     */
    private final List<Module> enabled = new ArrayList<>();
    /**
     * Nothing here clears the shared sent-packet list between tests, so sentCommand counts only
     * entries from this index onward.
     */
    private int sentMark;

    @BeforeEach
    void mark() {
        sentMark = sent().size();
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    private static <T extends Module> T module(Class<T> type) {
        // The returned client is not used; the call only has to happen before Client.instance is
        // read.
        TestGame.mc();
        return Client.instance.getModuleManager().getModule(type);
    }

    /**
     * This enables the module and records it, so restore() can undo it after the test. module()
     * alone reads a module without enabling it or recording it.
     */
    private <T extends Module> T on(Class<T> type) {
        T module = module(type);
        module.setEnabled(true);
        enabled.add(module);
        return module;
    }

    @AfterEach
    void restore() {
        class_310 mc = TestGame.mc();
        // Only modules that are still on get switched off. Tests that disable their module
        // themselves, such as streamer mode or AutoDuel, are skipped here and do not get a second
        // setEnabled(false).
        enabled.forEach(m -> { if (m.isEnabled()) m.setEnabled(false); });
        mc.method_1507(null);
        mc.currentServerEntry = null;
        mc.method_1562().playerList.clear();
        mc.field_1724.method_31548().method_5447(0, class_1799.field_8037);
        ((BossBarHudHook) mc.field_1705.method_1740()).belrivik$getBossBars().clear();
        // Two ticks let the game apply these resets before the next test takes its mark.
        TestGame.act("@tick 2");
    }

    @SuppressWarnings("unchecked")
    private static <S> S setting(Module module, String name) {
        // Settings are matched by their display label, here the Russian UI text. If a label
        // changes, orElseThrow fails the test at once instead of returning null.
        return (S) module.getSettings().stream().filter(s -> name.equals(s.getDisplayName())).findFirst().orElseThrow();
    }

    private static List<class_2596<?>> sent() {
        return TestGame.mc().method_1562().sent;
    }

    private boolean sentCommand(String command) {
        // A packet matches only if it is a class_7472 whose comp_808() equals the text with no
        // leading slash. For example, TestGame.act("/ah search") is checked as "ah search Totem".
        return sent().subList(sentMark, sent().size()).stream().anyMatch(p -> p instanceof class_7472 c && c.comp_808().equals(command));
    }

    /** A chat line arriving from the server. */
    private static void incoming(String text) {
        // The line is added straight to the chat HUD, not delivered as a network packet.
        TestGame.mc().field_1705.method_1743().method_1812(class_2561.method_43470(text));
    }

    private static void receive(class_2596<?> packet) {
        TestGame.mc().method_1562().method_48296().receive(packet);
    }

    @SuppressWarnings("unchecked")
    private static List<String> chat() throws Exception {
        // The private line list is read by reflection, and each line's content is turned into a
        // plain string. The order is the field's own; the anti-relog test treats index 0 as the
        // newest line.
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        return ((List<class_303>) lines.get(TestGame.mc().field_1705.method_1743())).stream().map(l -> l.comp_893().getString()).toList();
    }

    private static boolean chatHas(String part) throws Exception {
        return chat().stream().anyMatch(l -> l.contains(part));
    }

    private static String actionbar() {
        class_2561 text = TestGame.mc().field_1705.overlayMessage;
        // Returns "" when there is no overlay message, so the startsWith checks fail with a
        // message instead of a NullPointerException.
        return text == null ? "" : text.getString();
    }

    private static void waitMs(long ms) throws InterruptedException {
        // This sleeps in real time; the game does not advance until the next @tick.
        Thread.sleep(ms);
    }

    // ---- one test per module -------------------------------------------------------------------------------------

    @Test
    void streamerModeHidesTheOwnNameInText() {
        StreamerMode streamer = on(StreamerMode.class);
        String own = TestGame.mc().field_1724.method_5820();
        // Every occurrence of the player's own name becomes "BelriVik", including a name that
        // appears twice. Once the module is disabled, censor returns the text unchanged.
        assertEquals("hi BelriVik!", streamer.censor("hi " + own + "!"));
        assertEquals("BelriVik BelriVik", streamer.censor(own + " " + own));
        streamer.setEnabled(false);
        assertEquals("hi " + own, streamer.censor("hi " + own));
    }

    @Test
    void autoRegLoginAnswersTheServerPromptWithTheStoredPassword() throws Exception {
        // The server and the stored password are set up before the module is enabled.
        TestGame.act("@server auth.test", ".autoreg pass123");
        AutoRegLogin module = on(AutoRegLogin.class);
        TestGame.act("@tick 1");
        incoming("Please /login <password>");
        // The chat notice appears right away, but the login command only shows up after more than
        // a second and one tick.
        assertTrue(chatHas("AutoRegLogin: вход"));
        waitMs(1100);
        TestGame.act("@tick 1");
        assertTrue(sentCommand("login pass123"));
        // A register prompt asks for the password twice.
        module.setEnabled(false);
        module.setEnabled(true);
        incoming("Зарегистрируйтесь: /register <пароль> <пароль>");
        waitMs(1100);
        TestGame.act("@tick 1");
        assertTrue(sentCommand("register pass123 pass123"));
        // The stored password is covered wherever it shows, and so are the arguments of any auth command.
        assertEquals("my ███████ here", AutoRegLogin.filterOutgoing("my pass123 here"));
        assertEquals("/l ██ ███", AutoRegLogin.filterOutgoing("/l ab cde"));
        assertEquals("/msg ab", AutoRegLogin.filterOutgoing("/msg ab"));
        // Clears the stored password so it does not carry over into later tests.
        TestGame.act(".autoreg clear");
    }

    @Test
    void passHiderMasksOnlyThePasswordInTheChatField() throws Exception {
        on(PassHider.class);
        TestGame.act("@screen chat");
        class_408 screen = (class_408) TestGame.mc().field_1755;
        // The private text field and its private (String, int) method are reached by reflection.
        // The ordered text that method returns is flattened by text().
        Field fieldRef = class_408.class.getDeclaredField("field_2382");
        fieldRef.setAccessible(true);
        class_342 field = (class_342) fieldRef.get(screen);
        Method visible = class_342.class.getDeclaredMethod("method_73211", String.class, int.class);
        visible.setAccessible(true);
        field.method_1852("/login secret");
        // The argument after /login becomes one asterisk per character, so "secret" gives six.
        // /msg text stays as typed, and a bare "/login" has nothing to mask.
        assertEquals("/login ******", text(visible.invoke(field, "/login secret", 0)));
        field.method_1852("/msg Steve secret");
        assertEquals("/msg Steve secret", text(visible.invoke(field, "/msg Steve secret", 0)));
        assertEquals("/reg ** **", PassHider.maskPassword("/reg pw pw"));
        assertEquals("/login", PassHider.maskPassword("/login"));
    }

    private static String text(Object ordered) {
        StringBuilder sb = new StringBuilder();
        ((class_5481) ordered).accept((i, style, code) -> { sb.appendCodePoint(code); return true; });
        return sb.toString();
    }

    @Test
    void betterChatKeepsMoreThanAHundredLinesAndDropsRepeats() throws Exception {
        on(ChatModule.class);
        // 120 lines are added, more than the 100 the assertion needs, so the module must keep
        // extra lines.
        for (int i = 0; i < 120; i++) incoming("line " + i);
        assertTrue(chat().size() > 100);
        int before = chat().size();
        incoming("spam");
        incoming("spam");
        // Two identical lines in a row grow the chat by only one line.
        assertEquals(before + 1, chat().size());
    }

    @Test
    void clearChatEmptiesTheChat() throws Exception {
        // The line is added before the module is enabled, so the chat is already empty the moment
        // on() returns.
        incoming("something to clear");
        on(ClearChatModule.class);
        assertTrue(chat().isEmpty());
    }

    @Test
    void searchHelperNamesTheItemInHand() {
        on(SearchHelperModule.class);
        class_1799 sword = new class_1799(class_1802.field_8288);
        // The name carries the formatting code "§6". The expected command has only "Totem", so the
        // code has to be stripped.
        sword.method_57379(class_9334.field_49631, class_2561.method_43470("§6Totem"));
        TestGame.mc().field_1724.method_31548().method_5447(0, sword);
        TestGame.act("/ah search");
        assertTrue(sentCommand("ah search Totem"));
    }

    @Test
    void proximityAlertSoundsWhenAPlayerComesNear() {
        on(ProximityAlertModule.class);
        class_310 mc = TestGame.mc();
        TestGame.act("@tick 2");
        // The baseline sound count is taken after two ticks, so sounds played on enabling are not
        // counted.
        int sounds = mc.method_1483().played.size();
        class_745 other = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Nearby"));
        other.method_5814(mc.field_1724.method_23317() + 2, mc.field_1724.method_23318(), mc.field_1724.method_23321());
        mc.field_1687.method_53875(other);
        try {
            TestGame.act("@tick 1");
            assertTrue(mc.method_1483().played.size() > sounds);
            assertTrue(mc.method_1483().played.get(mc.method_1483().played.size() - 1).method_4775().toString().contains("proximity_alert"));
        } finally {
            // Removing the entity in finally keeps it out of later tests even when an assertion
            // fails.
            mc.field_1687.method_2945(other.method_5628(), class_1297.class_5529.field_26999);
        }
    }

    @Test
    void itemAlertReportsAValuablePickup() throws Exception {
        on(ItemAlertModule.class);
        class_310 mc = TestGame.mc();
        class_1542 item = new class_1542(mc.field_1687);
        item.method_6979(new class_1799(class_1802.field_8288));
        mc.field_1687.method_53875(item);
        try {
            // The pickup packet carries the item entity id, the own player's id as collector, and
            // a count of 1.
            receive(new class_2775(item.method_5628(), mc.field_1724.method_5628(), 1));
            TestGame.act("@tick 1");
            assertTrue(chatHas("Вы подняли " + new class_1799(class_1802.field_8288).method_7964().getString()));
            // Plain items and pickups by someone else are not reported.
            int lines = chat().size();
            // Neither of the next two pickups may add a line. The first is a different item; the
            // second is the same kind of item but with a collector id 1000 away from the player's.
            item.method_6979(new class_1799(class_1802.field_8626));
            receive(new class_2775(item.method_5628(), mc.field_1724.method_5628(), 1));
            item.method_6979(new class_1799(class_1802.field_8288, 2));
            receive(new class_2775(item.method_5628(), mc.field_1724.method_5628() + 1000, 1));
            TestGame.act("@tick 1");
            assertEquals(lines, chat().size());
        } finally {
            mc.field_1687.method_2945(item.method_5628(), class_1297.class_5529.field_26999);
        }
    }

    @Test
    void languageSwitchesToEnglishAndBack() {
        LanguageModule language = module(LanguageModule.class);
        // This module is expected to be on by default and is not enabled through on(), so
        // restore() leaves it alone. The finally block switches back to Russian even if the
        // assertion fails.
        assertTrue(language.isEnabled());
        SelectorWidget mode = setting(language, "Язык");
        mode.setValue("English");
        try {
            assertTrue(Lang.isEnglish());
        } finally {
            mode.setValue("Русский");
        }
        assertFalse(Lang.isEnglish());
    }

    @Test
    void clientRenameSetsTheWindowTitle() {
        ClientRenameModule rename = module(ClientRenameModule.class);
        TextSetting title = setting(rename, "Название окна");
        // Surrounding spaces are trimmed, so "  My Window  " becomes "My Window". The setting is
        // put back at the end because restore() does not reset it.
        title.setText("  My Window  ");
        on(ClientRenameModule.class);
        TestGame.act("@tick 1");
        assertEquals("My Window", TestGame.mc().windowTitle);
        rename.setEnabled(false);
        TestGame.act("@tick 1");
        // Disabling the module sets the window title back to DEFAULT_TITLE after one tick.
        assertEquals(ClientRenameModule.DEFAULT_TITLE, TestGame.mc().windowTitle);
        title.setText(ClientRenameModule.DEFAULT_TITLE);
    }

    @Test
    void screenshotsWriteAFileAndAChatLink() throws Exception {
        on(ScreenshotModule.class);
        Path before = ScreenshotUtils.getLastScreenshot();
        TestGame.act("@key 291");
        // This polls up to 100 times at 50 ms, about 5 s, until the last screenshot path is no
        // longer the same reference as before.
        for (int i = 0; i < 100 && ScreenshotUtils.getLastScreenshot() == before; i++) waitMs(50);
        Path shot = ScreenshotUtils.getLastScreenshot();
        assertNotNull(shot);
        assertTrue(Files.exists(shot) && shot.getParent().getFileName().toString().equals("screenshots"));
        // The chat link is only checked after a further wait and one tick. The file is deleted at
        // the end so it does not build up across runs.
        waitMs(200);
        TestGame.act("@tick 1");
        assertTrue(chatHas(shot.getFileName().toString()));
        Files.delete(shot);
    }

    @Test
    void accountsActionOpensTheAccountsScreen() throws Exception {
        AltManagerButton accounts = on(AltManagerButton.class);
        ActionSetting open = setting(accounts, "Открыть менеджер аккаунтов");
        open.trigger();
        assertInstanceOf(AccountsScreen.class, TestGame.mc().field_1755);
        // The window's shadow blur grows with the opening animation, up to 18.
        CommandEncoder.PASSES.clear();
        TestGame.act("@tick 1");
        // This is the largest value recorded in the first frame after opening, taken while the
        // animation is still running. After 500 ms the same query must return exactly 18.
        float opening = Collections.max(TestGame.quadParams(548f, 324f, 1));
        waitMs(500);
        CommandEncoder.PASSES.clear();
        TestGame.act("@tick 1");
        assertTrue(opening < 18f);
        assertEquals(18f, Collections.max(TestGame.quadParams(548f, 324f, 1)));
    }

    @Test
    void rwHelperClosesTheMenuAfterJoining() {
        on(ServerMenuGuard.class);
        class_2535 connection = TestGame.mc().method_1562().method_48296();
        // A class_2678 packet comes before the menu. The menu is then dropped from
        // connection.received, and class_2815 with the same id 5 is sent.
        receive(new class_2678());
        class_3944 menu = new class_3944(5, class_3917.field_17326, class_2561.method_43470("Меню"));
        receive(menu);
        TestGame.act("@tick 1");
        assertFalse(connection.received.contains(menu));
        assertTrue(sent().contains(new class_2815(5)));
        // Disarmed after one close: the next menu stays.
        class_3944 second = new class_3944(6, class_3917.field_17326, class_2561.method_43470("Меню"));
        receive(second);
        // A second menu with id 6 is kept, so the module acts only once.
        assertTrue(connection.received.contains(second));
    }

    @Test
    void ftHelperCountsDownTheTrap() {
        on(TrapHelper.class);
        class_746 player = TestGame.mc().field_1724;
        class_1796 cooldowns = player.method_7357();
        // A cooldown of 200 is set for the item. The action bar text is passed as the failure
        // message, so a failure shows what the bar read instead.
        cooldowns.method_62835(cooldowns.method_62836(new class_1799(class_1802.field_22021)), 200);
        TestGame.act("@tick 1");
        assertTrue(actionbar().startsWith("Трапка закончится через"), actionbar());
    }

    @Test
    void hwHelperShowsTheStunReload() {
        on(TrapHudModule.class);
        class_746 player = TestGame.mc().field_1724;
        class_1799 stun = new class_1799(class_1802.field_8662, 2);
        player.method_31548().method_5447(0, stun);
        // The stack is seen at count 2 for one tick before it drops to 1 and its cooldown starts.
        // The action bar must then show the reload.
        TestGame.act("@tick 1");
        stun.method_7939(1);
        player.method_7357().method_62835(player.method_7357().method_62836(stun), 200);
        TestGame.act("@tick 1");
        assertTrue(actionbar().startsWith("Стан: перезарядка"), actionbar());
    }

    @Test
    void autoDuelChallengesAndStopsWhenTheDuelStarts() throws Exception {
        class_310 mc = TestGame.mc();
        mc.method_1562().playerList.add(new class_640(new GameProfile(UUID.randomUUID(), "Rival")));
        // "x" is on the player list as well, yet only "duel Rival" may be sent.
        mc.method_1562().playerList.add(new class_640(new GameProfile(UUID.randomUUID(), "x")));
        AutoDuel duel = on(AutoDuel.class);
        TestGame.act("@tick 1");
        assertTrue(sentCommand("duel Rival"));
        assertFalse(sentCommand("duel x"));
        // After the class_2724 packet and one tick, the module has disabled itself and posted a
        // start notice.
        receive(new class_2724());
        TestGame.act("@tick 1");
        assertFalse(duel.isEnabled());
        assertTrue(chatHas("AutoDuel: дуэль началась"));
    }

    @Test
    void antiRelogLeaveSendsTheCommandWhenPvpEnds() throws Exception {
        on(AntiRelogLeave.class);
        Map<UUID, class_345> bars = ((BossBarHudHook) TestGame.mc().field_1705.method_1740()).belrivik$getBossBars();
        // A boss bar titled "PvP: 15 сек" has to mark PvP as active within 5 ticks.
        bars.put(UUID.randomUUID(), new class_345(class_2561.method_43470("PvP: 15 сек"), 1f));
        TestGame.act("@tick 5");
        assertTrue(module(AntiRelogLeave.class).isPvpActive());
        bars.clear();
        // After the bar is gone, 750 ms and 4 ticks bring the notice. Another 550 ms and a tick
        // are needed before /spawn is sent.
        waitMs(750);
        TestGame.act("@tick 4");
        assertTrue(chatHas("PVP режим закончился, отправляю /spawn"));
        waitMs(550);
        TestGame.act("@tick 1");
        assertTrue(sentCommand("spawn"));
        // The chat tells it too: a start marker then an end marker with the keyword.
        incoming("Вы вошли в PvP режим");
        assertTrue(module(AntiRelogLeave.class).isPvpActive());
        incoming("PvP режим закончился");
        assertFalse(module(AntiRelogLeave.class).isPvpActive());
        assertTrue(chat().get(0).contains("отправляю /spawn"));
    }

    @Test
    void autoAcceptAcceptsATeleportRequestButNotOurOwn() throws Exception {
        on(AutoAccept.class);
        // A line starting with "Request sent:" must not be accepted; the plain request line is
        // accepted after more than a second and one tick.
        incoming("Request sent: Steve wants to teleport to you");
        waitMs(1050);
        TestGame.act("@tick 1");
        assertFalse(sentCommand("tpaccept"));
        incoming("Steve wants to teleport to you");
        waitMs(1050);
        TestGame.act("@tick 1");
        assertTrue(sentCommand("tpaccept"));
        assertTrue(chatHas("AutoAccept: телепортация принята"));
    }
}
