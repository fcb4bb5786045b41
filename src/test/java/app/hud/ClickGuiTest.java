/*
 * Drives the click GUI with TestGame's scripted input and checks the settings and game state that
 * result. Each test opens the GUI with key 344 and reaches a setting through showRow, which
 * scrolls that setting's row to y 16, so every edit is a click at (150, 16). It then types and
 * presses Enter (257), Backspace (259) or Escape (256). Each test saves what it changes and
 * restores it in finally, and leaveTheGameAsFound resets the screen and the GUI module after every
 * test.
 */
package app.hud;

import static app.hud.ScreensHudTest.click;
import static app.hud.ScreensHudTest.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gne.InterfaceModule;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The click GUI (JOBS D) as a player drives it: every setting type, slider drags, themes, the window's size, the mods list. */
class ClickGuiTest {
    /**
     * All tests share one running game, so this closes any screen, turns the GUI module off,
     * restores its height and parks the cursor at 0, 0. Without this, the last test's open panels
     * would carry into the next.
     */
    @AfterEach
    void leaveTheGameAsFound() throws Exception {
        TestGame.mc().method_1507(null);
        ClickGuiModule gui = module(ClickGuiModule.class);
        gui.setEnabled(false);
        gui.heightSetting.setValue(ClickGuiModule.DEFAULT_HEIGHT);
        TestGame.act("@move 0 0");
        // Both fields are private to ClickGuiScreen, so they are cleared by reflection on the live
        // GUI instance.
        for (String name : List.of("expanded", "openGroup")) {
            field(name).set(Client.instance.getGui(), null);
        }
    }

    private static Field field(String name) throws Exception {
        Field field = ClickGuiScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Opens the GUI at scale 1 with the module's settings shown, the given row under the module scrolled to y 16. */
    private static void showRow(Module mod, Setting<?> setting, int below) {
        ScreensHudTest.openGuiAt(mod);
        // A right click (button 1) on the module row at y 16 opens its settings.
        click(150, 16, 1);
        List<Setting> shown = mod.getSettings().stream().filter(Setting::isEnabled).toList();
        // Only settings with isEnabled count, the same settings showRow lists, and the +1 also
        // scrolls past the module row. Example: a setting at index 2 with below 0 scrolls by -3.
        TestGame.act("@scroll " + -(shown.indexOf(setting) + 1 + below));
    }

    private static <T> T setting(Module mod, Class<T> type) {
        // The first setting of that type wins; orElseThrow fails the test if the module has none.
        return mod.getSettings().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** What the setting's row shows. */
    private static String shown(Setting<?> setting) throws Exception {
        // Calls the screen's private value method, so the test checks the same text the row draws.
        Method value = ClickGuiScreen.class.getDeclaredMethod("value", Setting.class);
        value.setAccessible(true);
        return (String) value.invoke(Client.instance.getGui(), setting);
    }

    @Test
    void groupsKeysSelectorsTextsAndColoursChangeFromTheGui() throws Exception {
        InterfaceModule hud = module(InterfaceModule.class);
        BooleanGroupSetting elements = hud.getElements();
        BooleanSetting watermark = elements.getSetting("Watermark");
        boolean on = hud.isEnabled();
        hud.setEnabled(true);
        StreamerMode streamer = module(StreamerMode.class);
        SelectorWidget nickMode = setting(streamer, SelectorWidget.class);
        TextSetting nick = setting(streamer, TextSetting.class);
        String mode = nickMode.getValue(), text = nick.getText();
        ThemeModule theme = module(ThemeModule.class);
        Color background = theme.backgroundColorSetting.getColor();
        IntSetting zoomKey = (IntSetting) module(ZoomModule.class).getSettings().get(0);
        int key = zoomKey.getIntValue();
        try {
            // The count before the watermark is on, for comparison once the GUI is closed.
            int without = ScreensHudTest.settled();
            showRow(hud, elements, 0);
            click(150, 16, 0);
            // The first click opened the group, so the scroll moves through its entries to the
            // watermark's row.
            TestGame.act("@scroll " + -(1 + elements.getSettings().indexOf(watermark)));
            click(150, 16, 0);
            assertTrue(watermark.isToggled());
            TestGame.act("@key 344");
            assertTrue(ScreensHudTest.settled() > without, "the watermark is drawn");

            showRow(streamer, nickMode, 0);
            click(150, 16, 0);
            assertFalse(nickMode.isSelected(mode));
            // Moves from the selector's row down to the text's row by the gap between their
            // indexes.
            TestGame.act("@scroll " + -(streamer.getSettings().indexOf(nick) - streamer.getSettings().indexOf(nickMode)));
            click(150, 16, 0);
            // Backspace drops the last character, "2" is typed and Enter commits, which the
            // assertion below checks.
            TestGame.act("@key 259", "@type 2", "@key 257");
            assertEquals(text.substring(0, text.length() - 1) + "2", nick.getText());
            TestGame.act("@key 344");

            showRow(theme, theme.backgroundColorSetting, 0);
            click(150, 16, 0);
            // Six backspaces, one for each hex digit typed next.
            for (int i = 0; i < 6; i++) {
                TestGame.act("@key 259");
            }
            TestGame.act("@type 20a0ff", "@key 257");
            assertEquals(new Color(0x20A0FF), theme.backgroundColorSetting.getColor());
            TestGame.act("@key 344");

            showRow(module(ZoomModule.class), zoomKey, 0);
            click(150, 16, 0);
            // 74 is the GLFW code for J, taken as the new key.
            TestGame.act("@key 74");
            assertEquals(74, zoomKey.getIntValue());
        } finally {
            watermark.setToggled(false);
            hud.setEnabled(on);
            nickMode.setValue(mode);
            nick.setText(text);
            theme.backgroundColorSetting.withColor(background);
            zoomKey.setIntValue(key);
        }
    }

    @Test
    void commandsTypedIntoAWordListAreSentAndBackspaceTakesOneOut() throws Exception {
        AutoCommandModule auto = module(AutoCommandModule.class);
        WordList commands = setting(auto, WordList.class);
        FloatSetting interval = setting(auto, FloatSetting.class);
        // The client's record of sent messages; from is read before enabling, so only new sends
        // are compared.
        List<?> sent = TestGame.mc().method_1562().sent;
        try {
            showRow(auto, commands, 0);
            // Each command goes through its own click, typing and Enter, which appends one word.
            for (String command : List.of("/home", "hello all")) {
                click(150, 16, 0);
                TestGame.act("@type " + command, "@key 257");
            }
            assertEquals(List.of("/home", "hello all"), commands.getWords());
            assertEquals("/home, hello all", shown(commands));
            interval.setValue(1);
            auto.setEnabled(true);
            int from = sent.size();
            TestGame.act("@tick 2");
            // Each sleep is just over the one-unit interval set above, so each tick pair can send
            // the next command. "/home" goes out as a command and the plain text goes out as chat.
            Thread.sleep(1050);
            TestGame.act("@tick 2");
            Thread.sleep(1050);
            TestGame.act("@tick 7");
            assertEquals("[command /home, chat hello all]", sent.subList(from, sent.size()).toString());
            click(150, 16, 0);
            // Reopening the list and pressing Backspace removes the last word, then Escape leaves
            // the editor.
            TestGame.act("@key 259", "@key 256");
            assertEquals(List.of("/home"), commands.getWords());
        } finally {
            auto.setEnabled(false);
            commands.clear();
            interval.setValue(60);
        }
    }

    @Test
    void aHiddenTextStaysMaskedWhileItIsTyped() throws Exception {
        TextSetting password = setting(module(AutoRegLogin.class), TextSetting.class);
        try {
            showRow(module(AutoRegLogin.class), password, 0);
            click(150, 16, 0);
            TestGame.act("@type hunter2", "@key 257");
            click(150, 16, 0);
            // Seven asterisks mask "hunter2", and the trailing underscore shows that the editor is
            // open again after the second click.
            assertEquals("*******_", shown(password));
            assertEquals("hunter2", password.getText());
        } finally {
            password.setText("");
        }
    }

    @Test
    void aSliderDraggedFollowsTheCursor() {
        ZoomModule zoom = module(ZoomModule.class);
        FloatSetting step = (FloatSetting) zoom.getSettings().get(1);
        float was = step.getValue();
        try {
            showRow(zoom, step, 0);
            // 150 window px are 75 GUI px of the 312-px row: a quarter of the 1.5..10 range, four steps of 0.5.
            TestGame.act("@move 300 32", "@mouse 0 down", "@move 450 32", "@mouse 0 up");
            assertEquals(was + 2.0F, step.getValue());
        } finally {
            step.setValue(was);
        }
    }

    @Test
    void aPickedThemeIsTheAccentAfterACustomColourAndComesBackFromThemeJson() throws Exception {
        Path file = TestGame.mc().field_1697.toPath().resolve("BelriVik/configs/theme.json");
        // Null when the file did not exist, and then finally leaves the written file in place.
        byte[] saved = Files.exists(file) ? Files.readAllBytes(file) : null;
        ColorTheme selected = Client.instance.getThemeManager().getTheme();
        ThemeColor current = ClickGuiScreen.currentTheme;
        ThemeModule theme = module(ThemeModule.class);
        try {
            module(ClickGuiModule.class).heightSetting.setValue(240);
            TestGame.act("@key 344");
            // Clicks one row past the category tabs: 24 px of header, 16 px per category, plus 8
            // px to hit the row's middle. Example: with five categories, y = 24 + 80 + 8 = 112.
            click(20, 24 + 16 * ModuleCategory.values().length + 8, 0);
            // Theme rows are 16 px apart in ordinal order, from y 16.
            click(150, 16 + 16 * ThemeColor.RED.ordinal(), 0);
            TestGame.act("@key 344");
            showRow(theme, theme.accentColorSetting, 0);
            for (String hex : List.of("ff0000", "00aeff")) {
                click(150, 16, 0);
                TestGame.act("@key 259", "@key 259", "@key 259", "@key 259", "@key 259", "@key 259", "@type " + hex, "@key 257");
                // The config's autosave (every 2 s) writes theme.json on the next tick: the first time, while the colour is custom.
                Thread.sleep(2100);
            }
            // RED, picked earlier, is still the accent after the custom colours were entered.
            assertEquals(ThemeColor.RED.getFillColor(), ColorUtils.getAccentColor());
            assertEquals(ThemeColor.RED.getAccentColor(), Client.instance.getThemeManager().getTheme().getColor().getRGB());
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(ThemeColor.RED.getAccentColor(), new Color(json.get("r").getAsInt(), json.get("g").getAsInt(), json.get("b").getAsInt()).getRGB());
            // BLUE is set first, so the assertion passes only if loadTheme reads RED back from the
            // file.
            ClickGuiScreen.currentTheme = ThemeColor.BLUE;
            Client.instance.getConfigManager().loadTheme();
            assertSame(ThemeColor.RED, ClickGuiScreen.currentTheme);
        } finally {
            theme.accentColorSetting.withColor(ThemeManager.DEFAULT_COLOR);
            Client.instance.getThemeManager().setSelected(selected);
            ClickGuiScreen.currentTheme = ClickGuiScreen.previousTheme = current;
            if (saved != null) {
                Files.write(file, saved);
            }
        }
    }

    @Test
    void theGuiFitsTheWindowTheGameOpens() throws Exception {
        TestGame.act("@key 344", "@tick 1");
        ClickGuiScreen gui = (ClickGuiScreen) Client.instance.getGui();
        // Each hit is an Object array of x, y, width, height and the row's target. Every one must
        // lie within the screen's width (field_22789) and height (field_22790).
        List<?> hits = (List<?>) field("hits").get(gui);
        assertFalse(hits.isEmpty());
        for (Object hit : hits) {
            Object[] h = (Object[]) hit;
            assertTrue((float) h[0] >= 0 && (float) h[1] >= 0 && (float) h[0] + (float) h[2] <= gui.field_22789
                    && (float) h[1] + (float) h[3] <= gui.field_22790, "a row outside the window: " + h[4]);
        }
    }

    @Test
    void theModsTabListsTheLoadedModsAndOpensAModsScreenOverTheGui() throws Exception {
        ModMenuTest.addMods();
        module(ClickGuiModule.class).heightSetting.setValue(240);
        TestGame.act("@key 344");
        // The mods tab sits one row below the theme tab, at category count plus one.
        click(20, 24 + 16 * (ModuleCategory.values().length + 1) + 8, 0);
        // Keeps only hits whose target is a mod entry; they must match getEntries in content and
        // order.
        List<?> rows = ((List<?>) field("hits").get(Client.instance.getGui())).stream()
                .map(h -> ((Object[]) h)[4]).filter(ModMenuIntegration.Entry.class::isInstance).toList();
        assertEquals(ModMenuIntegration.getEntries(), rows);
        // Clicking the first mod row opens a child screen whose parent is the click GUI.
        click(150, 16, 0);
        ModMenuTest.Child screen = (ModMenuTest.Child) TestGame.mc().field_1755;
        assertSame(Client.instance.getGui(), screen.parent);
    }
}
