/*
 * Draws the client menu from renderOverlay and turns mouse and key input into changes of modules,
 * settings, theme and tab. Each frame clears hits and refills it with one rectangle and target for
 * every visible tab or row. The click handler tests that list in order and click dispatches the
 * target by its type. The static guiScale is recomputed by window on every frame and click and
 * scales every size, so drawn rows and hit areas agree. Typing state (editing, typed) and drag
 * state (drag, dragX, dragFrom) persist across frames until a key, a release or the close ends
 * them.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gne.CosmeticsPanel;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/**
 * The client menu (Gui module, Right Shift). Categories on the left; the modules of the chosen category with their
 * settings on the right (left click toggles a module or changes a setting, right click opens its settings, middle
 * click makes the module listen for a bind key, which holds Esc and the Gui key back). A group opens its members, a slider
 * drags, a key setting takes the next key, and a text or colour (hex) is typed, Enter keeps it; a word list takes a typed
 * word the same way, and Backspace with nothing typed takes its last word out. The Themes tab picks the
 * theme (kept in theme.json); the Mods tab lists the other mods and opens their screens; Waypoints and Cosmetics show their panels.
 * GameRendererOverlayHook draws it through renderOverlay after the vanilla GUI.
 */
@Environment(EnvType.CLIENT)
public final class ClickGuiScreen extends class_437 {
    /**
     * Written by window on each call and read by every layout step; it is static, so all instances
     * share it.
     */
    public static float guiScale = 1.0F;
    public static ThemeColor currentTheme = ThemeColor.BLUE;
    public static ThemeColor previousTheme = ThemeColor.BLUE;
    /**
     * Reset whenever a theme row is clicked.
     */
    public static Animation globalAnim = new EaseOutAnimation(300, 1.0);
    /**
     * Unscaled sizes; every use multiplies them by guiScale.
     */
    private static final float ROW = 16.0F, SIDEBAR = 90.0F, HEADER = 24.0F;
    /**
     * Tab ids added after the category names and compared against tab with equals.
     */
    private static final String THEMES = "Темы", MODS = "Моды";

    public double mouseX, mouseY;
    /**
     * scrollY shifts module, theme and mod rows upward and is reset to 0 when the tab changes.
     */
    public float scrollY, cardScroll;
    /**
     * Filled on demand by chipAnim, with one animation per key kept for the life of the screen.
     */
    private final Map<String, Animation> chips = new HashMap<>();
    private final WaypointPanel waypointPanel = new WaypointPanel(this);
    private final CosmeticsPanel cosmeticsPanel = new CosmeticsPanel(this);
    private final WrappingTextRenderer font = TextRenderers.textRenderer;
    /**
     * Holds a ModuleCategory name, THEMES or MODS.
     */
    private String tab = ModuleCategory.COMBAT.name();
    /**
     * The one module whose settings are listed under its row; button 1 on a row toggles it.
     */
    private Module expanded;
    /**
     * At most one group shows its members at a time.
     */
    private BooleanGroupSetting openGroup;
    // The text, colour or word-list setting being typed into, and what is typed so far.
    private Setting<?> editing;
    private String typed = "";
    // The slider being dragged (its hit), the cursor x and the value where the drag began.
    private Object[] drag;
    private double dragX;
    private float dragFrom;
    // The content area of the last frame: rows outside it are neither drawn nor clicked.
    private float top, bottom;
    // Hit areas of the last frame: x, y, w, h and what a click there does.
    private final List<Object[]> hits = new ArrayList<>();

    public ClickGuiScreen() {
        super(class_2561.method_30163("ClickGui"));
    }

    /** Top of text of the given size centred in a row of height h starting at top. */
    public static float textY(float top, float h, float fontSize) {
        // Example: top 10, h 16 and font 6.6 give 10 + 4.7 = 14.7.
        return top + (h - fontSize) / 2.0F;
    }

    public Animation chipAnim(String key) {
        // One tween per key, created on the first request and returned on later ones, so callers
        // keep its progress across frames.
        return this.chips.computeIfAbsent(key, k -> new QuadInOutTween(200, 1.0));
    }

    public float pixelScale() {
        return (float) class_310.method_1551().method_22683().method_4495();
    }

    private ClickGuiModule module() {
        // Null before the Client exists; window then falls back to the defaults and the close
        // paths skip the module.
        return Client.instance == null ? null : Client.instance.getModuleManager().getModule(ClickGuiModule.class);
    }

    /** Esc or the Gui key: the module's onDisable closes the screen. */
    public void startClose() {
        ClickGuiModule gui = this.module();
        // The module is disabled first; the screen is then cleared only if field_1755 still holds
        // this screen.
        if (gui != null && gui.isEnabled()) {
            gui.setEnabled(false);
        }
        if (class_310.method_1551().field_1755 == this) {
            class_310.method_1551().method_1507(null);
        }
    }

    // The module's onDisable closes this screen again; the flag keeps that from coming back here.
    private boolean closing;

    @Override
    public void method_25432() {
        ClickGuiModule gui = this.module();
        // closing is set around setEnabledSilently so that turning the module off from here cannot
        // re-enter this method. Editing always stops, so the text-input flag is released on every
        // close.
        if (gui != null && gui.isEnabled() && !this.closing) {
            this.closing = true;
            gui.setEnabledSilently(false);
            this.closing = false;
        }
        this.stopEditing();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        // The dragged slider moves on render, and only when the cursor x differs from where the
        // drag began.
        if (this.drag != null && this.drag[4] instanceof FloatSetting f && mouseX != this.dragX) {
            float range = f.getMax() - f.getMin();
            // The cursor delta over the row width scales the full range: from 2 on a 100-wide row
            // with range 0..10, a move of 33 gives 2 + 0.33 * 10 = 5.3.
            float value = this.dragFrom + (float) (mouseX - this.dragX) / (float) this.drag[2] * range;
            // The value snaps to the step grid counted from min and is then clamped: with step
            // 0.5, 5.3 rounds to 11 steps, which is 5.5.
            f.setValue(Math.clamp(f.getMin() + Math.round((value - f.getMin()) / f.getStep()) * f.getStep(), f.getMin(), f.getMax()));
        }
    }

    private float[] window() {
        ClickGuiModule gui = this.module();
        float w = gui == null ? ClickGuiModule.DEFAULT_WIDTH : gui.widthSetting.getValue();
        float h = gui == null ? ClickGuiModule.DEFAULT_HEIGHT : gui.heightSetting.getValue();
        // The menu shrinks to fit the window.
        guiScale = Math.min(gui == null ? 1.0F : gui.scaleSetting.getValue(), Math.min(this.field_22789 / w, this.field_22790 / h));
        // Example: a 400×300 window with a 500×300 menu and scale 1 gives min(1, 0.8, 1) = 0.8.
        w *= guiScale;
        h *= guiScale;
        // Centres the scaled menu: in the example w = 400 and h = 240, so x = 0 and y = 30.
        return new float[]{(this.field_22789 - w) / 2.0F, (this.field_22790 - h) / 2.0F, w, h};
    }

    /**
     * Categories come in enum order, then Themes and Mods; this is the sidebar order and the order
     * of their hits.
     */
    private List<String> tabs() {
        List<String> list = new ArrayList<>();
        for (ModuleCategory category : ModuleCategory.values()) {
            list.add(category.name());
        }
        list.add(THEMES);
        list.add(MODS);
        return list;
    }

    public void renderOverlay(class_332 context, class_9779 tickCounter) {
        Matrix4f m = MatrixUtil.poseMatrix(context);
        float[] win = this.window();
        float x = win[0], y = win[1], w = win[2], h = win[3], g = guiScale;
        // Cleared before drawing, so clicks between frames test only the areas of the last frame.
        this.hits.clear();
        GuiDraw.drawPanel(m, x, y, w, h, 1.0F);
        GuiDraw.drawText(m, "BelriVik", x + 8 * g, y + 8 * g, 8 * g, ColorUtils.getAccentColor(), 1.0F);
        float ty = y + HEADER * g;
        for (String t : this.tabs()) {
            boolean on = t.equals(this.tab);
            if (on) {
                GuiDraw.drawBackground(m, x + 4 * g, ty, (SIDEBAR - 8) * g, ROW * g, 1.0F);
            }
            GuiDraw.drawText(m, Lang.translate(t), x + 10 * g, textY(ty, ROW * g, 6.6F * g), 6.6F * g,
                    on ? ColorUtils.getAccentColor() : GuiDraw.TEXT_COLOR.getRGB(), 1.0F);
            // A tab hit covers the full sidebar width, which is wider than the highlighted
            // background.
            this.hits.add(new Object[]{x, ty, SIDEBAR * g, ROW * g, t});
            ty += ROW * g;
        }
        // The content area right of the sidebar, with an 8-unit margin; panels and rows share it.
        float cx = x + SIDEBAR * g, cy = y + 8 * g, cw = w - SIDEBAR * g - 8 * g, ch = h - 16 * g;
        if (this.tab.equals(ModuleCategory.WAYPOINTS.name())) {
            this.waypointPanel.render(cx, cy, cw, ch, 1.0F, this.font, this.font);
            // The panels add nothing to hits, so on these tabs only the tab hits exist.
            return;
        }
        if (this.tab.equals(ModuleCategory.COSMETICS.name())) {
            this.cosmeticsPanel.render(context, cx, cy, cw, ch, 1.0F, this.font, this.font);
            return;
        }
        // Rows start scrollY above the content top, and row clips them against top and bottom.
        float ry = cy - this.scrollY;
        this.top = cy;
        this.bottom = cy + ch;
        if (this.tab.equals(THEMES)) {
            for (ThemeColor theme : ThemeColor.values()) {
                this.row(m, cx, ry, cw, theme.getLabel(), theme == currentTheme ? "✔" : "", theme.getAccentColor(), theme);
                ry += ROW * g;
            }
            return;
        }
        if (this.tab.equals(MODS)) {
            for (ModMenuIntegration.Entry entry : ModMenuIntegration.getEntries()) {
                this.row(m, cx, ry, cw, entry.name(), entry.version() + (entry.hasScreen() ? " >" : ""), GuiDraw.TEXT_COLOR.getRGB(), entry);
                ry += ROW * g;
            }
            return;
        }
        // Lists only the modules of the current category, in the manager's order.
        for (Module mod : Client.instance.getModuleManager().getModules()) {
            if (!mod.getInfo().category().name().equals(this.tab)) {
                continue;
            }
            // Shows "..." while the module waits for a key, the key name when a key above 0 is
            // bound, and otherwise nothing.
            String bind = mod.isListening() ? "..." : (mod.getKey() > 0 ? KeyCodes.keyName(mod.getKey()) : "");
            this.row(m, cx, ry, cw, Lang.translate(mod.getInfo().getName()), bind,
                    mod.isEnabled() ? ColorUtils.getAccentColor() : GuiDraw.TEXT_COLOR.getRGB(), mod);
            ry += ROW * g;
            // Only the expanded module lists its settings, indented 10 units. A setting whose
            // isEnabled is false gets no row.
            if (mod != this.expanded) {
                continue;
            }
            for (Setting<?> setting : mod.getSettings()) {
                if (!setting.isEnabled()) {
                    continue;
                }
                this.row(m, cx + 10 * g, ry, cw - 10 * g, Lang.translate(setting.getDisplayName()), this.value(setting), GuiDraw.MUTED_TEXT_COLOR.getRGB(), setting);
                ry += ROW * g;
                // The open group's members follow it, indented a further 10 units; they are
                // BooleanSettings, so a click toggles them.
                if (setting == this.openGroup) {
                    for (BooleanSetting member : this.openGroup.getSettings()) {
                        this.row(m, cx + 20 * g, ry, cw - 20 * g, Lang.translate(member.getDisplayName()), this.value(member), GuiDraw.MUTED_TEXT_COLOR.getRGB(), member);
                        ry += ROW * g;
                    }
                }
            }
        }
    }

    private void row(Matrix4f m, float x, float y, float w, String label, String value, int color, Object target) {
        float g = guiScale;
        // A row that lies partly outside the content area is neither drawn nor added to hits, so
        // it cannot be clicked.
        if (y < this.top || y + ROW * g > this.bottom) {
            return;
        }
        GuiDraw.drawRowBackground(m, x, y + 1, w, (ROW - 2) * g, 1.0F);
        GuiDraw.drawText(m, label, x + 6 * g, textY(y, ROW * g, 6.6F * g), 6.6F * g, color, 1.0F);
        // The value is right-aligned 6 units from the row's right edge, using its measured width.
        GuiDraw.drawText(m, value, x + w - 6 * g - GuiDraw.textWidth(value, 6.6F * g), textY(y, ROW * g, 6.6F * g), 6.6F * g, GuiDraw.TEXT_COLOR, 1.0F);
        this.hits.add(new Object[]{x, y, w, ROW * g, target});
    }

    private String value(Setting<?> setting) {
        // Tested before the editing case, so a word list being edited still shows its words, with
        // the typed word and a cursor appended.
        if (setting instanceof WordList w) return String.join(", ", w.getWords()) + (setting == this.editing ? " + " + this.typed + "_" : "");
        // A hidden text shows one star per typed character; the underscore marks the cursor.
        if (setting == this.editing) return (setting instanceof TextSetting t && t.isHidden() ? "*".repeat(this.typed.length()) : this.typed) + "_";
        if (setting instanceof BooleanSetting b) return b.isToggled() ? "ON" : "OFF";
        if (setting instanceof BooleanGroupSetting) return setting == this.openGroup ? "-" : "+";
        if (setting instanceof FloatSetting f) return String.format("%.2f", f.getValue());
        if (setting instanceof ActionSetting) return ">";
        if (setting instanceof SelectorWidget mode) return mode.getValue();
        if (setting instanceof IntSetting key) return key.isActive() ? "..." : (key.getIntValue() > 0 ? KeyCodes.keyName(key.getIntValue()) : "");
        // Masks off alpha and prints six hex digits, e.g. opaque red gives #FF0000.
        if (setting instanceof ColorSetting c) return String.format("#%06X", c.getColor().getRGB() & 0xFFFFFF);
        if (setting instanceof TextSetting t) return t.isHidden() ? "***" : t.getText();
        return "";
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        int button = click.method_74245();
        float[] win = this.window();
        float cx = win[0] + SIDEBAR * guiScale, cy = win[1] + 8 * guiScale;
        // The panels take clicks in the content area only; the tabs on the left stay clickable.
        if (mx >= cx && this.tab.equals(ModuleCategory.WAYPOINTS.name())) {
            // A panel that returns true consumes the click; otherwise the click falls through to
            // the hit list.
            if (this.waypointPanel.onMouseClicked(cx, cy, win[2] - SIDEBAR * guiScale - 8 * guiScale, win[3] - 16 * guiScale, (float) mx, (float) my, button)) return true;
        } else if (mx >= cx && this.tab.equals(ModuleCategory.COSMETICS.name())) {
            if (this.cosmeticsPanel.handleClick(cx, cy, win[2] - SIDEBAR * guiScale - 8 * guiScale, win[3] - 16 * guiScale, (float) mx, (float) my, button)) return true;
        }
        // Walks a copy of the hit list; the first rectangle that contains the point wins and ends
        // the search.
        for (Object[] hit : new ArrayList<>(this.hits)) {
            if (!RectMath.containsPoint((float) hit[0], (float) hit[1], (float) hit[2], (float) hit[3], mx, my)) {
                continue;
            }
            // Button 0 on a slider also starts a drag from the value before click adds one step;
            // once the cursor moves, the drag overwrites that step.
            if (hit[4] instanceof FloatSetting f && button == 0) {
                this.drag = hit;
                this.dragX = mx;
                this.dragFrom = f.getValue();
            }
            this.click(hit[4], button);
            return true;
        }
        return false;
    }

    private void click(Object target, int button) {
        if (target instanceof String t) {
            this.tab = t;
            // Only the scroll is reset; expanded and openGroup are kept.
            this.scrollY = 0;
        } else if (target instanceof ThemeColor theme) {
            // Only previousTheme is written here. The theme manager gets a new ColorTheme built
            // from the accent, which is saved at once, and the shared animation restarts.
            previousTheme = currentTheme;
            Client.instance.getThemeManager().setSelected(new ColorTheme(new Color(theme.getAccentColor())));
            Client.instance.getConfigManager().saveTheme();
            globalAnim.reset();
        } else if (target instanceof ModMenuIntegration.Entry entry) {
            class_437 screen = entry.createScreen(this);
            if (screen != null) class_310.method_1551().method_1507(screen);
        } else if (target instanceof Module mod) {
            // Button 0 toggles the module, 1 expands or collapses its settings, and 2 waits for a
            // bind key; other buttons do nothing.
            if (button == 0) mod.setEnabled(!mod.isEnabled());
            else if (button == 1) this.expanded = this.expanded == mod ? null : mod;
            else if (button == 2) mod.setListening(true);
        } else if (target instanceof BooleanSetting b) {
            b.setToggled(!b.isToggled());
        } else if (target instanceof FloatSetting f) {
            // Button 1 steps down and any other button up, clamped to the range: 9.5 plus a step
            // of 1 with max 10 gives 10.
            float step = button == 1 ? -f.getStep() : f.getStep();
            f.setValue(Math.clamp(f.getValue() + step, f.getMin(), f.getMax()));
        } else if (target instanceof ActionSetting a) {
            a.trigger();
        } else if (target instanceof SelectorWidget mode && !mode.getOptions().isEmpty()) {
            // Finds the selected index and moves to the next option, wrapping: with A, B, C and C
            // selected, (2 + 1) % 3 = 0 picks A. With none selected, i = 3 and (3 + 1) % 3 = 1
            // picks B. The isEmpty guard keeps the modulo off zero.
            int i = 0;
            while (i < mode.getOptions().size() && !mode.isSelected(mode.getOptions().get(i).getName())) i++;
            mode.setValue(mode.getOptions().get((i + 1) % mode.getOptions().size()).getName());
        } else if (target instanceof BooleanGroupSetting group) {
            this.openGroup = this.openGroup == group ? null : group;
        } else if (target instanceof IntSetting key) {
            key.setActive(true);
        } else if (target instanceof TextSetting || target instanceof ColorSetting || target instanceof WordList) {
            this.editing = (Setting<?>) target;
            // A text starts from its current text, a colour from its six hex digits and a word
            // list from nothing.
            this.typed = target instanceof TextSetting t ? t.getText() : target instanceof ColorSetting c ? String.format("%06X", c.getColor().getRGB() & 0xFFFFFF) : "";
            InputGuard.setTextInputActive(true);
        }
    }

    /** Enter keeps the typed text (a colour as hex RRGGBB, a word added to its list); Escape drops it. */
    private void stopEditing() {
        // Drops the typed text without writing it; method_25404 writes it before calling this.
        this.editing = null;
        InputGuard.setTextInputActive(false);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Ends any slider drag.
        this.drag = null;
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.tab.equals(ModuleCategory.COSMETICS.name())) {
            return this.cosmeticsPanel.handleScroll((float) mouseX, (float) mouseY, vertical);
        }
        // One scroll unit moves one scaled row, and scrollY never goes below 0.
        this.scrollY = Math.max(0.0F, this.scrollY - (float) vertical * ROW * guiScale);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Bind capture comes first: in module order, a listening module, or else that module's
        // first active IntSetting, takes the key and the key handling ends there.
        for (Module mod : Client.instance.getModuleManager().getModules()) {
            if (mod.isListening()) {
                // Escape or Delete unbinds.
                mod.setKey(key == 256 || key == 261 ? -1 : key);
                mod.setListening(false);
                return true;
            }
            for (Setting<?> setting : mod.getSettings()) {
                if (setting instanceof IntSetting bind && bind.isActive()) {
                    bind.setIntValue(key == 256 || key == 261 ? -1 : key);
                    bind.setActive(false);
                    return true;
                }
            }
        }
        // While typing, every key is consumed, so key 256 only ends the edit and does not close
        // the menu.
        if (this.editing != null) {
            // Key 259 removes the last typed character; with nothing typed on a word list it
            // removes the list's last word instead.
            if (key == 259 && !this.typed.isEmpty()) {
                this.typed = this.typed.substring(0, this.typed.length() - 1);
            } else if (key == 259 && this.editing instanceof WordList w) {
                w.removeAt(w.getWords().size() - 1);
            } else if (key == 257 || key == 335) {
                if (this.editing instanceof TextSetting t) {
                    t.setText(this.typed);
                } else if (this.editing instanceof WordList w) {
                    w.add(this.typed);
                } else if (this.editing instanceof ColorSetting c) {
                    try {
                        // new Color(int) ignores the top byte, so "FF0000" gives opaque red.
                        c.withColor(new Color(Integer.parseInt(this.typed, 16)));
                    } catch (NumberFormatException e) {
                        // not a colour: the old one stays
                    }
                }
                this.stopEditing();
            } else if (key == 256) {
                this.stopEditing();
            }
            return true;
        }
        // Keys not used so far go to the waypoint panel on its tab before key 256 closes the menu.
        if (this.tab.equals(ModuleCategory.WAYPOINTS.name()) && this.waypointPanel.onKeyPressed(key)) {
            return true;
        }
        if (key == 256) {
            this.startClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (this.editing != null) {
            // Characters are appended unfiltered; a colour is checked only when it is parsed on
            // commit.
            this.typed += input.method_74226();
            return true;
        }
        return this.tab.equals(ModuleCategory.WAYPOINTS.name()) && this.waypointPanel.onCharTyped(input);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
