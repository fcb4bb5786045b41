/*
 * Drives the client's screens and HUD through TestGame.act command strings: cursor moves, mouse
 * buttons, keys, scrolls, typing and ticks. Helpers turn GUI coordinates into window pixels by
 * doubling them, and read private layout fields and methods by reflection to find where to click.
 * quads and settled count what a frame drew, so tests compare the counts with and without a
 * change. The game, Client.instance and its modules are shared by every test, so each test puts
 * back what it changed, and leaveTheGameAsFound resets the ClickGui after each one.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.CommandEncoder;
import BelriVik.Mixins.Hooks.MinecraftSessionAccessor;
import gne.BetterHud;
import gne.InterfaceModule;
import hud.MainMenuScreen;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1796;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Screens (JOBS D) and the HUD (JOBS E), driven as a player drives them: keys, cursor, clicks, typing. */
class ScreensHudTest {
    /**
     * A relative path, resolved against the working directory; the drag test reads the saved JSON
     * from here after saveDraggables.
     */
    private static final Path DRAGGABLES = Path.of("BelriVik", "configs", "draggables.json");

    /**
     * Runs after every test, even a failed one, so a screen, a height or a cursor position left by
     * one test cannot shift the fixed coordinates the next test clicks at.
     */
    @AfterEach
    void leaveTheGameAsFound() throws Exception {
        class_310 mc = TestGame.mc();
        mc.method_1507(null);
        ClickGuiModule gui = module(ClickGuiModule.class);
        gui.setEnabled(false);
        // openGuiAt sets the height to 240, so it goes back to the default here.
        gui.heightSetting.setValue(ClickGuiModule.DEFAULT_HEIGHT);
        // Parks the cursor at 0 0 so no hover state carries into the next test's first frame.
        TestGame.act("@move 0 0");
        // A right click opens a module's settings as extra rows under it, and every row below
        // moves down; clearing the screen's private expanded field on the shared ClickGui instance
        // puts the list back in its collapsed layout.
        Field expanded = ClickGuiScreen.class.getDeclaredField("expanded");
        expanded.setAccessible(true);
        expanded.set(Client.instance.getGui(), null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    static <T extends Module> T module(Class<T> type) {
        // TestGame.mc() is called before Client.instance is read; its result is thrown away.
        TestGame.mc();
        return Client.instance.getModuleManager().getModule(type);
    }

    /**
     * Looks the module up by its display name; orElseThrow fails the test at once if no module has
     * that name.
     */
    private static Module module(String name) {
        TestGame.mc();
        return Client.instance.getModuleManager().getModules().stream()
                .filter(m -> m.getInfo().getName().equals(name)).findFirst().orElseThrow();
    }

    /** What the actions' frames drew: vertices through the render device (quads, glyphs, blur) and the game's draw calls. */
    static int quads(String... lines) {
        // Both recorders are cleared first, so the count covers only the frames the given actions
        // draw.
        CommandEncoder.PASSES.clear();
        class_332.DRAWN.clear();
        TestGame.act(lines);
        // Adds every pass's vertex count to the number of game draw calls; a result of 0 means the
        // actions drew nothing at all.
        return CommandEncoder.PASSES.stream().mapToInt(p -> p.vertices).sum() + class_332.DRAWN.size();
    }

    /** The cursor to x y in GUI units (the 854x480 window is at scale 2), then a click of the button. */
    static void click(double x, double y, int button) {
        // Doubling gives window pixels: click(150, 16, 0) sends "@move 300.0 32.0" and then
        // "@mouse 0".
        TestGame.act("@move " + x * 2 + " " + y * 2, "@mouse " + button);
    }

    /**
     * Opens the ClickGui with Right Shift at the screen's height (240: the window then starts at y 0, content rows
     * at y 8 + 16 r), picks the module's category tab and scrolls the module to row 0 (its centre: y 16).
     */
    static void openGuiAt(Module mod) {
        module(ClickGuiModule.class).heightSetting.setValue(240);
        TestGame.act("@key 344");
        // Tab centres are 16 apart from y 32: a category with ordinal 2 gets a click at 24 + 32 +
        // 8 = 64.
        click(20, 24 + 16 * mod.getInfo().category().ordinal() + 8, 0);
        // The module's index among same-category modules, in getModules order, is taken as its row
        // in the tab.
        List<Module> same = Client.instance.getModuleManager().getModules().stream()
                .filter(m -> m.getInfo().category() == mod.getInfo().category()).toList();
        // The scroll is negative: a module at index 3 sends "@scroll -3", which brings it to row
        // 0.
        TestGame.act("@scroll " + -same.indexOf(mod));
    }

    /**
     * Only fields declared on the owner's runtime class are found; an inherited field throws
     * NoSuchFieldException.
     */
    private static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // ---- D. screens ----------------------------------------------------------------------------

    @Test
    void rightShiftOpensTheClickGuiWhereClicksToggleAModuleAndChangeItsSetting() {
        Module mod = module("BetterWorld");
        openGuiAt(mod);
        assertInstanceOf(ClickGuiScreen.class, TestGame.mc().field_1755);
        // Checks that the open ClickGui draws something in one tick before any clicks are made.
        assertTrue(quads("@tick 1") > 0);
        boolean on = mod.isEnabled();
        // Row 0 (centre y 16): a left click toggles the module, and a second left click toggles it
        // back.
        click(150, 16, 0);
        assertNotEquals(on, mod.isEnabled());
        click(150, 16, 0);
        assertEquals(on, mod.isEnabled());
        // A right click opens the settings; the first one then sits on row 1, whose centre is 8 +
        // 16 + 8 = 32.
        click(150, 16, 1);
        // The cast assumes BetterWorld's first setting is a BooleanSetting; a different type fails
        // the test here.
        BooleanSetting first = (BooleanSetting) mod.getSettings().get(0);
        boolean was = first.isToggled();
        click(150, 32, 0);
        assertNotEquals(was, first.isToggled());
        click(150, 32, 0);
        // The settings are closed again before Right Shift, which closes the screen and also turns
        // the ClickGui module off.
        click(150, 16, 1);
        TestGame.act("@key 344");
        assertNull(TestGame.mc().field_1755);
        assertFalse(module(ClickGuiModule.class).isEnabled());
    }

    @Test
    void aMiddleClickedModuleTakesTheNextKeyAndEscapeUnbindsItBeforeItClosesTheClickGui() {
        Module mod = module("BetterWorld");
        openGuiAt(mod);
        // Button 2, the middle button, puts the module into listening, so the next key pressed
        // becomes its bind.
        click(150, 16, 2);
        assertTrue(mod.isListening());
        TestGame.act("@key 75");
        assertEquals(75, mod.getKey());
        click(150, 16, 2);
        // Escape (256) while listening sets the key to -1 and ends listening without closing the
        // screen; only the second Escape closes it.
        TestGame.act("@key 256");
        assertEquals(-1, mod.getKey());
        assertFalse(mod.isListening());
        assertInstanceOf(ClickGuiScreen.class, TestGame.mc().field_1755);
        TestGame.act("@key 256");
        assertNull(TestGame.mc().field_1755);
    }

    @Test
    void theTitleScreenIsTheClientsMainMenuWhoseAccountViewLogsInATypedNick() throws Exception {
        // The session is kept so it can be put back after the test logs in as another name.
        class_320 session = TestGame.mc().method_1548();
        TestGame.act("@screen title");
        MainMenuScreen menu = assertInstanceOf(MainMenuScreen.class, TestGame.mc().field_1755);
        Thread.sleep(850);
        assertTrue(quads("@tick 1") > 0);
        // buttonBox(2, 1.0F, 0.0F) gives the box as x, y, width, height in menu units; multiplying
        // its centre by guiScale gives GUI units, so a box {10, 20, 40, 8} at scale 0.5 is clicked
        // at (15, 12).
        Method box = MainMenuScreen.class.getDeclaredMethod("buttonBox", int.class, float.class, float.class);
        box.setAccessible(true);
        float[] b = (float[]) box.invoke(menu, 2, 1.0F, 0.0F);
        float scale = (float) get(menu, "guiScale");
        click((b[0] + b[2] / 2) * scale, (b[1] + b[3] / 2) * scale, 0);
        // The view fades out (200 ms), switches on a frame, then fades in (250 ms).
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300);
            TestGame.act("@tick 1");
        }
        // The name box is reached through two private fields: the menu's accountList, then its
        // nameInputRect.
        clickRect(get(get(menu, "accountList"), "nameInputRect"), scale);
        // Enter (257) submits the typed nick; the session's name must then be the typed nick.
        TestGame.act("@type Menu_Nick", "@key 257");
        assertEquals("Menu_Nick", TestGame.mc().method_1548().method_1676());
        assertTrue(AccountManager.getAccounts().stream().anyMatch(a -> a.getName().equals("Menu_Nick")));
        // The account is removed and the old session put back, so the list does not grow from run
        // to run.
        removeAccounts("Menu_Nick");
        ((MinecraftSessionAccessor) TestGame.mc()).belrivik$setSession(session);
    }

    @Test
    void theAccountsScreenAddsPicksAndDeletesOfflineAccounts() throws Exception {
        class_320 session = TestGame.mc().method_1548();
        Module accounts = module("Accounts");
        openGuiAt(accounts);
        // The right click opens the module's settings; the left click on row 1 then opens the
        // AccountsScreen.
        click(150, 16, 1);
        click(150, 32, 0);
        AccountsScreen screen = assertInstanceOf(AccountsScreen.class, TestGame.mc().field_1755);
        // Clears an Alt_One left by an earlier failed run, so the size taken next is exact.
        removeAccounts("Alt_One");
        int before = AccountManager.getAccounts().size();
        TestGame.act("@type Alt_One", "@key 257");
        assertEquals("Alt_One", AccountManager.getAccounts().get(AccountManager.getAccounts().size() - 1).getName());
        Object generate = get(screen, "generateButtonRect");
        float scale = (float) get(screen, "uiScale");
        // The generate button adds one more account, hence before + 2 after the typed one.
        clickRect(generate, scale);
        assertEquals(before + 2, AccountManager.getAccounts().size());
        clickRect(call(row(screen, "Alt_One"), "getRect"), scale);
        assertEquals("Alt_One", TestGame.mc().method_1548().method_1676());
        // The picked account moves to the top of the recent-first list.
        clickRect(call(row(screen, "Alt_One"), "getDelete"), scale);
        clickRect(call(row(screen, "Alt_One"), "getDelete"), scale);
        assertTrue(AccountManager.getAccounts().stream().noneMatch(a -> a.getName().equals("Alt_One")));
        // Alt_One was added at index before and the generated account at before + 1; moving
        // Alt_One to the top leaves the generated one at before + 1, and deleting Alt_One shifts
        // it to index before, so that is the one removed here.
        removeAccounts(AccountManager.getAccounts().get(before).getName());
        ((MinecraftSessionAccessor) TestGame.mc()).belrivik$setSession(session);
    }

    private static void removeAccounts(String... names) {
        // toList copies the matches first, so removeAccount does not change the list while the
        // stream still reads it; names with no match remove nothing.
        AccountManager.getAccounts().stream().filter(a -> List.of(names).contains(a.getName())).toList().forEach(AccountManager::removeAccount);
    }

    /**
     * Fails with NoSuchElementException if no drawn row belongs to the named account.
     */
    private static Object row(AccountsScreen screen, String name) throws Exception {
        TestGame.act("@tick 1");
        return ((List<?>) get(screen, "rowHits")).stream()
                .filter(h -> ((OfflinePlayer) call(h, "getAccount")).getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * The rect is read through its no-argument x, y, w and h methods and clicked at its centre,
     * multiplied by the screen's own scale.
     */
    private static void clickRect(Object rect, float scale) {
        float x = (float) call(rect, "x"), y = (float) call(rect, "y"), w = (float) call(rect, "w"), h = (float) call(rect, "h");
        click((x + w / 2) * scale, (y + h / 2) * scale, 0);
    }

    /**
     * Reflective failures become an AssertionError, an unchecked exception, so the lambda in row
     * can use this helper.
     */
    private static Object call(Object owner, String name) {
        try {
            Method method = owner.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void theCrosshairEditorDrawsAPixelIntoTheModulesMask() {
        CrosshairModule crosshair = module(CrosshairModule.class);
        // The mask is cloned so the editor's clicks can be undone by setMaskPixel.
        boolean[] saved = crosshair.getPixelMask().clone();
        openGuiAt(crosshair);
        click(150, 16, 1);
        // Only enabled settings get a row, so the action's row is its index among these shown ones
        // plus one for the module's own row 0; index 2 means a click at y 16 + 48 = 64.
        List<Setting> shown = crosshair.getSettings().stream().filter(Setting::isEnabled).toList();
        int action = shown.indexOf(shown.stream().filter(s -> s instanceof ActionSetting).findFirst().orElseThrow());
        click(150, 16 + 16 * (action + 1), 0);
        assertInstanceOf(CrosshairScreen.class, TestGame.mc().field_1755);
        // The 224-px grid starts at x 101.5, y 18 on the 427x240 screen; cells are 14 px: column 3, row 4.
        click(101.5 + 3 * 14 + 7, 18 + 4 * 14 + 7, 0);
        // The mask is 16 cells to a row, so column 3 of row 4 is index 4 * 16 + 3 = 67; the click
        // lands on that cell's centre, (150.5, 81).
        assertTrue(crosshair.getPixelMask()[4 * 16 + 3]);
        // A right click on the same cell clears it again.
        click(101.5 + 3 * 14 + 7, 18 + 4 * 14 + 7, 1);
        assertFalse(crosshair.getPixelMask()[4 * 16 + 3]);
        crosshair.setPixelMask(saved);
    }

    @Test
    void theWaypointPanelAddsAWaypointAtThePlayer() {
        // The same opening as openGuiAt, but with a click on the Waypoints tab and no module row
        // to scroll to.
        module(ClickGuiModule.class).heightSetting.setValue(240);
        TestGame.act("@key 344");
        click(20, 24 + 16 * ModuleCategory.WAYPOINTS.ordinal() + 8, 0);
        // The name field starts at x 99.5, y 14 (18 high); the "+" button at x 391.5.
        click(150, 20, 0);
        TestGame.act("@type Base");
        click(400, 22, 0);
        assertTrue(Waypoints.getWaypoints().stream().anyMatch(w -> w.name.equals("Base")));
        Waypoints.removeWaypointByName("Base");
    }

    // ---- E. HUD --------------------------------------------------------------------------------

    /** Turns the Interface module on with only the named elements; the result puts everything back. */
    private static Runnable interfaceWith(String... names) {
        // Each element is switched on only if its display name is listed; with no names given,
        // every element is off.
        InterfaceModule hud = module(InterfaceModule.class);
        boolean on = hud.isEnabled();
        Map<BooleanSetting, Boolean> was = new HashMap<>();
        for (BooleanSetting element : hud.getElements().getSettings()) {
            was.put(element, element.isToggled());
            element.setToggled(List.of(names).contains(element.getDisplayName()));
        }
        hud.setEnabled(true);
        // The returned Runnable puts back each element's earlier state and the module's earlier
        // enabled state.
        return () -> {
            was.forEach(BooleanSetting::setToggled);
            hud.setEnabled(on);
        };
    }

    /** Quads of a frame once the HUD's fades (real time) have settled. */
    static int settled() throws InterruptedException {
        // The first tick starts the fades, the 400 ms sleep lets them finish in real time, and
        // only the frame after that is counted.
        TestGame.act("@tick 1");
        Thread.sleep(400);
        return quads("@tick 1");
    }

    @Test
    void eachInterfaceElementDrawsItsDataWithChatOpen() throws Exception {
        class_310 mc = TestGame.mc();
        Module bound = module("BetterWorld");
        boolean boundOn = bound.isEnabled();
        // A bound, enabled module with key 75 and a shown notification give the elements that list
        // binds and notifications something to draw.
        bound.setKey(75);
        bound.setEnabled(true);
        Client.instance.getNotifyManager().show("HUD", NotificationType.SUCCESS);
        mc.field_1724.method_37222(new class_1293(class_1294.field_5910, 600, 0), null);
        mc.field_1724.method_31548().method_5447(12, new class_1799(class_1802.field_8463));
        mc.field_1724.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8288));
        class_1796 cooldowns = mc.field_1724.method_7357();
        cooldowns.method_62835(cooldowns.method_62836(new class_1799(class_1802.field_8634)), 200);
        // The elements are drawn while the chat screen is open.
        TestGame.act("@screen chat");
        List<String> names = module(InterfaceModule.class).getElements().getSettings().stream()
                .map(Setting::getDisplayName).filter(n -> !n.equals("Scoreboard")).toList();
        try {
            for (String name : names) {
                Runnable restore = interfaceWith();
                int without = settled();
                // The Runnable from this call is not needed: restore, taken from the state before,
                // puts every element back anyway.
                interfaceWith(name);
                int with = settled();
                restore.run();
                // The frame with the single element must draw strictly more than the frame with no
                // elements.
                assertTrue(with > without, name + " draws nothing: " + without + " -> " + with);
            }
        } finally {
            // Undoes the bind, the enabled state and each player change made before the loop.
            bound.setEnabled(boundOn);
            bound.setKey(-1);
            mc.field_1724.method_6016(class_1294.field_5910);
            mc.field_1724.method_31548().method_5447(12, class_1799.field_8037);
            mc.field_1724.method_5673(class_1304.field_6169, class_1799.field_8037);
        }
    }

    @Test
    void theBindsListShowsOnlyEnabledModulesWithAKey() throws Exception {
        Runnable restore = interfaceWith("Binds");
        Module bound = module("AutoRespawn");
        boolean boundOn = bound.isEnabled();
        // Starts with AutoRespawn off, which sets the baseline count.
        bound.setEnabled(false);
        try {
            int none = settled();
            bound.setEnabled(true);
            // Turning the module on without a bind must draw nothing new; only setting key 75 adds
            // a line to the list.
            assertEquals(none, settled());
            bound.setKey(75);
            assertTrue(settled() > none);
        } finally {
            bound.setEnabled(boundOn);
            bound.setKey(-1);
            restore.run();
        }
    }

    @Test
    void betterHudDrawsItsBarsAndHotbarInPlaceOfTheVanillaOnesAndAppleSkinMarksTheFoodBar() {
        BetterHud betterHud = module(BetterHud.class);
        class_332.DRAWN.clear();
        // The vanilla frame must include the game's own hotbar sprite.
        int vanilla = quads("@tick 1");
        assertTrue(class_332.DRAWN.contains("minecraft:hud/hotbar"));
        betterHud.setEnabled(true);
        class_332.DRAWN.clear();
        assertTrue(quads("@tick 1") > vanilla);
        // With BetterHud on, the frame draws more while the vanilla hotbar sprite is gone.
        assertFalse(class_332.DRAWN.contains("minecraft:hud/hotbar"));
        assertTrue(TestGame.quadParams(206.0F, 28.0F, 0).contains(1.15F));
        betterHud.setEnabled(false);
        AppleSkinModule appleSkin = module(AppleSkinModule.class);
        appleSkin.setEnabled(true);
        class_332.DRAWN.clear();
        TestGame.act("@tick 1");
        // AppleSkin is checked with BetterHud off, by the sprite it adds to the game's draw calls.
        assertTrue(class_332.DRAWN.contains("belrivik:hud/appleskin_saturation"));
        appleSkin.setEnabled(false);
    }

    @Test
    void draggingAnElementWithChatOpenMovesItAndTheMoveIsSavedAndLoadedBack() throws Exception {
        InterfaceModule hud = module(InterfaceModule.class);
        hud.setEnabled(true);
        hud.getElements().getSetting("Watermark").setToggled(true);
        Draggable mark = Client.instance.getDraggableManager().getWidgets().stream()
                .filter(d -> d.getName().equals("WatermarkDraggable")).findFirst().orElseThrow();
        TestGame.act("@tick 1", "@screen chat");
        int x = mark.getX(), y = mark.getY();
        // The press is 4 units inside the box and the release 40 right and 30 down: with x = 100
        // and y = 50 the window moves are to 208 108 and then to 288 168.
        TestGame.act("@move " + (x + 4) * 2 + " " + (y + 4) * 2, "@mouse 0 down", "@move " + (x + 44) * 2 + " " + (y + 34) * 2, "@mouse 0 up");
        assertEquals(x + 40, mark.getX());
        assertEquals(y + 30, mark.getY());
        // saveDraggables must report success before the file is read.
        assertTrue(Client.instance.getConfigManager().saveDraggables());
        JsonObject saved = JsonParser.parseString(Files.readString(DRAGGABLES)).getAsJsonObject().getAsJsonObject("WatermarkDraggable");
        assertEquals(x + 40, saved.get("x").getAsInt());
        assertEquals(y + 30, saved.get("y").getAsInt());
        // The box is moved back to its old place, so the following load can only show the dragged
        // place if it came from the file.
        mark.setX(x);
        mark.setY(y);
        Client.instance.getConfigManager().loadDraggables();
        assertEquals(x + 40, mark.getX());
        assertEquals(y + 30, mark.getY());
        // After the check, the original place is saved again so the file does not keep the dragged
        // place for later runs.
        mark.setX(x);
        mark.setY(y);
        Client.instance.getConfigManager().saveDraggables();
        hud.getElements().getSetting("Watermark").setToggled(false);
        hud.setEnabled(false);
    }

    @Test
    void aWatermarkFieldDraggedRightWithinItsRowLandsWhereItWasShown() throws Exception {
        Runnable restore = interfaceWith("Watermark");
        TestGame.act("@screen chat", "@tick 1");
        // Each field's box comes from the last drawn frame, so the chat screen and a tick come
        // first.
        float[] nick = fieldBox("Ник"), fps = fieldBox("FPS");
        // The field is pressed and moved 1 past the centre of the FPS box; the tick then lays the
        // row out again with the field in its new place.
        TestGame.act("@move " + nick[0] * 2 + " " + nick[1] * 2, "@mouse 0 down", "@move " + (fps[0] + 1) * 2 + " " + fps[1] * 2, "@tick 1");
        // The release goes to where the field is shown after that layout, so it lands in the place
        // the player saw.
        float[] shown = fieldBox("Ник");
        TestGame.act("@move " + (shown[0] + 1) * 2 + " " + shown[1] * 2, "@tick 1", "@mouse 0 up");
        InterfaceModule hud = module(InterfaceModule.class);
        assertEquals(List.of("FPS", "Ник", "Пинг"), hud.getWatermarkLayout().get(0));
        // Puts the field back at index 0 of row 0, and Escape (256) closes the chat.
        hud.moveWatermarkField("Ник", 0, 0);
        TestGame.act("@key 256");
        restore.run();
    }

    /** The horizontal centre and a point 2 below the top of the watermark field's box in the last frame, in GUI units at GUI scale 2. */
    private static float[] fieldBox(String key) throws Exception {
        // fieldBoxes is a static list, which is why get is called with null; the first box whose
        // boxKey matches is used.
        Field boxes = HudOverlay.class.getDeclaredField("fieldBoxes");
        boxes.setAccessible(true);
        for (Object box : (List<?>) boxes.get(null))
            if (get(box, "boxKey").equals(key))
                return new float[]{(float) get(box, "boxX") + (float) get(box, "boxWidth") / 2, (float) get(box, "boxY") + 2};
        throw new AssertionError("no field " + key);
    }
}
