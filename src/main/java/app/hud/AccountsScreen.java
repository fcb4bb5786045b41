/*
 * Draws a centered, resizable window holding a form for adding or renaming offline accounts and a
 * scrollable, sortable list of the accounts kept by AccountManager, and turns mouse and keyboard
 * input into edits on that list. Each render pass recomputes the layout rectangles (sort chips,
 * name field, buttons, list area and one RowHit per account), and the click, release and scroll
 * handlers test input against the rectangles stored by the last frame. This class keeps only
 * transient UI state: the account being edited, a two-click pending delete, a pressed row waiting
 * for release, and a newly added row that animates into place. The nested TextBox owns the typed
 * name, caret and selection. All positions are in unscaled window units, so mouse coordinates are
 * divided by uiScale before any hit test.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1044;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Rendering and input both depend on the rectangles written during method_25394, so the input
 * handlers only react correctly after at least one frame has been drawn.
 */
public final class AccountsScreen extends class_437 {

    private static final float WINDOW_W = 548f;
    private static final float WINDOW_H = 324f;
    private static final float WINDOW_R = 14f;
    private static final float WINDOW_SHADOW = 18f;

    private static final float LEFT_W = 190f;
    /**
     * Width left for the account list: 548 - 36 - 190 - 8 = 314, where 36 is an 18-unit margin on
     * each side and 8 is the gap between the two panels. This matches leftX = x + 18 and rightX =
     * leftX + LEFT_W + 8 in method_25394, so the right panel ends 18 units before the window edge.
     */
    private static final float RIGHT_W = WINDOW_W - 36f - LEFT_W - 8f;

    private static final float PANEL_PAD = 12f;
    private static final float CHIP_H = 20f;
    private static final float FIELD_H = 26f;
    private static final float BTN_H = 28f;

    /**
     * Caps the TextBox input length, sets the upper bound of submit's length check, and filters
     * generated names in generate.
     */
    private static final int NAME_MAX = 16;

    private static final float LOGO_SIZE = 26f;

    private static final float ROW_H = 30f;
    private static final float ROW_GAP = 4f;
    private static final float ROW_PAD = 8f;
    private static final float ACT_W = 17f;
    private static final float ACT_PAD = 12f;

    /**
     * Time window for the second delete click; renderRow tests it with < to draw the red confirm
     * state, deleteAccount with <= to actually remove.
     */
    private static final long CONFIRM_MS = 2500L;
    /**
     * Duration of the fly-in animation for a newly added account; renderFloating drops the
     * animation once this much time has passed.
     */
    private static final long FLOAT_MS = 420L;

    private static final Color HIGHLIGHT = new Color(150, 190, 255, 34);
    private static final Color PANEL_FILL = new Color(255, 255, 255, 7);
    private static final Color PANEL_BORDER = new Color(255, 255, 255, 14);
    private static final Color MUTED = new Color(140, 150, 170);
    private static final Color DIM = new Color(190, 198, 214);
    private static final Color LIGHT = new Color(214, 220, 233);
    private static final Color GREEN = new Color(66, 201, 112);
    private static final Color DANGER = new Color(233, 106, 106);

    private static final class_2960 LOGO = class_2960.method_60655("belrivik", "textures/gui/belrivik_logo.png");

    /**
     * Building blocks for generateName, which joins two or three of them at random.
     */
    private static final String[] SYLLABLES = {"ka", "ro", "mi", "ta", "zen", "lu", "vi", "nor",
            "sha", "dre", "qui", "bel", "tar", "ix", "on"};
    private static final Random RND = new Random();

    /**
     * Reset and started forward in method_25426; its value, read once per frame as anim,
     * multiplies almost every alpha and the window shadow offset, so the whole window fades in
     * together.
     */
    private final Animation animation = new BackEaseAnimation(355, 1.0, 0.1f, Direction.BACKWARDS);
    private final TextBox nameField = new TextBox(NAME_MAX);
    /**
     * Rebuilt from scratch on every renderList call with one entry per account in display order,
     * including rows scrolled out of view; mouse handlers and renderFloating read it between
     * frames.
     */
    private final List<RowHit> rowHits = new ArrayList<>();

    private enum Sort { RECENT, ALPHABET }

    /**
     * Screen switched to when Escape is pressed outside edit mode.
     */
    private @Nullable class_437 parentScreen;
    /**
     * hudHidden records that takeHud changed the flag field_1842; hudWasHidden holds the value it
     * had before, which method_25432 puts back.
     */
    private boolean hudHidden;
    private boolean hudWasHidden;

    private Sort sortMode = Sort.RECENT;
    private String statusMessage = "";
    /**
     * Non-null while the form renames this account instead of adding a new one; it switches the
     * form's title, buttons and hint.
     */
    private @Nullable OfflinePlayer editingAccount;
    /**
     * Account armed by a first delete click, together with the time of that click; a second click
     * on the same account within CONFIRM_MS deletes it.
     */
    private @Nullable OfflinePlayer pendingDelete;
    private long pendingDeleteTime;
    /**
     * Row pressed by the left button; the action runs only on release in method_25406.
     */
    private @Nullable OfflinePlayer pendingApply;
    private double pressX, pressY;

    /**
     * Account currently flying from the name field into its list row, the time it was added, and
     * the start point of that flight.
     */
    private @Nullable OfflinePlayer floatingAccount;
    private long addedAt;
    private float floatFromX, floatFromY;

    /**
     * Both values are zero or negative: the list is shifted up by that amount. scrollOffset chases
     * scrollTarget a little each frame, and renderList clamps both to the content height.
     */
    private double scrollOffset, scrollTarget;

    private double mouseX, mouseY;
    /**
     * Factor by which the whole window is shrunk to fit the screen; stored so input handlers can
     * convert raw mouse coordinates the same way.
     */
    private float uiScale = 1f;

    /**
     * Hit areas written by the render methods and read by the mouse handlers; each starts as EMPTY
     * until the first frame assigns it.
     */
    private Rect nameFieldRect = Rect.EMPTY;
    private Rect submitButtonRect = Rect.EMPTY;
    private Rect generateButtonRect = Rect.EMPTY;
    private Rect dateChipRect = Rect.EMPTY;
    private Rect alphaChipRect = Rect.EMPTY;
    private Rect listRect = Rect.EMPTY;

    public AccountsScreen() {
        super(class_2561.method_30163("Accounts"));
    }

    public void setParent(@Nullable class_437 parent) {
        this.parentScreen = parent;
    }

    @Override
    protected void method_25426() {
        takeHud();
        animation.reset();
        animation.start(Direction.FORWARDS);
        editingAccount = null;
        pendingDelete = null;
        pendingApply = null;
        floatingAccount = null;
        statusMessage = "";
        scrollTarget = 0;
        scrollOffset = 0;
        nameField.setText("");
        nameField.setFocused(true);
        super.method_25426();
    }

    @Override
    public void method_25432() {
        // Restores the flag only if takeHud changed it, then clears hudHidden so that a later
        // takeHud saves the current value again instead of skipping.
        if (hudHidden && field_22787 != null) {
            field_22787.field_1690.field_1842 = hudWasHidden;
            hudHidden = false;
        }
        super.method_25432();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // method_25420 is overridden as a no-op further down, so the background comes only from
        // these two calls.
        BackgroundRenderer.renderPanoramaBlur(context, field_22789, field_22790);
        BackgroundRenderer.renderBackground(context, MatrixUtil.poseMatrix(context), field_22789, field_22790, mouseX, mouseY);

        double anim = animation.getValue();
        // Shrinks the window so it fits with an 8-unit margin on every side, but never enlarges
        // it. Example: a 400 x 300 screen gives min(384/548, 284/324) = min(0.7007, 0.8765) =
        // 0.7007. The floor of 0.05 keeps the divisions below from producing huge or negative
        // sizes on tiny screens.
        uiScale = Math.min(1f, Math.min((field_22789 - 16f) / WINDOW_W, (field_22790 - 16f) / WINDOW_H));
        if (uiScale <= 0.05f) {
            uiScale = 0.05f;
        }

        // Everything drawn up to popMatrix is in scaled units; sw and sh are the screen size
        // expressed in those units.
        context.method_51448().pushMatrix();
        if (uiScale < 1f) {
            context.method_51448().scale(uiScale, uiScale);
        }
        Matrix4f matrix = MatrixUtil.poseMatrix(context);

        float sw = field_22789 / uiScale;
        float sh = field_22790 / uiScale;
        // Stored mouse position is converted into the same scaled units as the drawn rectangles,
        // so hover tests line up with what is shown.
        this.mouseX = mouseX / uiScale;
        this.mouseY = mouseY / uiScale;
        // Centers the window in scaled space. With the 400-wide example, sw = 400 / 0.7007 ≈ 570.9
        // and x ≈ 11.4, which is the 8-pixel margin expressed in scaled units.
        float x = (sw - WINDOW_W) / 2f;
        float y = (sh - WINDOW_H) / 2f;

        Color accent = accent();

        // Full-screen dimming layer, extended 4 units past each edge, whose alpha rises from 0 to
        // 96 with the animation.
        WidgetFactory.createPanel()
                .setSize(new Dimensions(sw + 8f, sh + 8f))
                .setShape(new CornerRadius(0f))
                .setScale(1f)
                .setColor(new Palette(new Color(3, 7, 15, (int) Math.round(96 * anim))))
                .build()
                .draw(matrix, -4f, -4f);

        WidgetFactory.createToggle()
                .setShape(new Dimensions(WINDOW_W, WINDOW_H))
                .setMode(new CornerRadius(WINDOW_R))
                .setOffset((float) (WINDOW_SHADOW * anim))
                .setAlpha(1f)
                .setAnchor(new Palette(Color.WHITE))
                .build()
                .draw(matrix, x, y);

        // Window body tinted by the theme background, followed by a second pass in HIGHLIGHT made
        // with the same builder renderRow uses for its borders.
        WidgetFactory.createPanel()
                .setSize(new Dimensions(WINDOW_W, WINDOW_H))
                .setShape(new CornerRadius(WINDOW_R))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(ThemeModule.getBackgroundColor(242).getRGB(), anim)))
                .build()
                .draw(matrix, x, y);

        WidgetFactory.createButton()
                .withAnchor(new Dimensions(WINDOW_W, WINDOW_H))
                .withShape(new CornerRadius(WINDOW_R))
                .withAlpha(0.8f)
                .withScaleRange(0.8f, 0.8f)
                .withPattern(new Palette(ColorUtils.scaleAlpha(HIGHLIGHT.getRGB(), anim)))
                .build()
                .draw(matrix, x, y);

        BitmapFont title = FontHolder.titleFont.get();
        BitmapFont body = FontHolder.bodyFont.get();

        renderHeader(matrix, title, body, x, y, anim, accent);

        // Panels start 52 units below the window top (a 36-unit header plus 16 spacing) and are
        // 324 - 66 = 258 tall, leaving 14 units below them.
        float panelY = y + 36f + 16f;
        float panelH = WINDOW_H - 36f - 16f - 14f;
        float leftX = x + 18f;
        float rightX = leftX + LEFT_W + 8f;

        panel(matrix, leftX, panelY, LEFT_W, panelH, anim);
        panel(matrix, rightX, panelY, RIGHT_W, panelH, anim);

        // renderFloating must come after renderList: it reads the rowHits and listRect that
        // renderList just rebuilt, and it draws last so the moving row sits on top of the list.
        renderForm(matrix, title, body, leftX, panelY, panelH, anim, accent);
        renderList(matrix, title, body, rightX, panelY, RIGHT_W, panelH, anim, accent);
        renderFloating(matrix, title, body, anim, accent);

        context.method_51448().popMatrix();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Falls back to the same fixed blue when there is no client, theme manager, active theme or
     * accent colour.
     */
    private static Color accent() {
        if (Client.instance != null
                && Client.instance.getThemeManager() != null
                && Client.instance.getThemeManager().getActiveTheme() != null) {
            Color color = Client.instance.getThemeManager().getActiveTheme().getAccent();
            return color == null ? new Color(0, 174, 255) : color;
        }
        return new Color(0, 174, 255);
    }

    /**
     * Draws the logo, the title, the line naming the current session user and the two sort chips,
     * and stores the chip rectangles that method_25402 tests.
     */
    private void renderHeader(Matrix4f matrix, BitmapFont title, BitmapFont body,
                              float x, float y, double anim, Color accent) {
        float pad = 18f;

        class_1044 logoTexture = class_310.method_1551()
                .method_1531()
                .method_4619(LOGO);
        WidgetFactory.createLabel()
                .setSize(new Dimensions(LOGO_SIZE, LOGO_SIZE))
                .setRadius(new CornerRadius(0f))
                .setTextureRegion(0f, 0f, 1f, 1f, logoTexture)
                .setTint(new Palette(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), anim)))
                .build()
                .draw(matrix, x + pad, y + 14f);

        float textX = x + pad + LOGO_SIZE + 8f;
        WidgetFactory.createSlider()
                .setIcon(title)
                .setText(Lang.translate("Аккаунты"))
                .setColor(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), anim))
                .setWidth(9.5f)
                .setHeight(0.05f)
                .build()
                .draw(matrix, textX, y + 16f);
        WidgetFactory.createSlider()
                .setIcon(body)
                .setText(current())
                .setColor(ColorUtils.scaleAlpha(MUTED.getRGB(), anim))
                .setWidth(5.6f)
                .setHeight(0.05f)
                .build()
                .draw(matrix, textX, y + 30f);

        // Each chip is as wide as its label plus 18 units of padding; the alphabet chip is
        // right-aligned 18 units from the window edge and the date chip sits 6 units to its left.
        float alphaW = title.getWidth(Lang.translate("По алфавиту"), 6.2f) + 18f;
        float dateW = title.getWidth(Lang.translate("По дате"), 6.2f) + 18f;
        float chipY = y + 19f;

        alphaChipRect = new Rect(x + WINDOW_W - pad - alphaW, chipY, alphaW, CHIP_H);
        dateChipRect = new Rect(alphaChipRect.getX() - 6f - dateW, chipY, dateW, CHIP_H);

        chip(matrix, title, dateChipRect, Lang.translate("По дате"), sortMode == Sort.RECENT, anim, accent);
        chip(matrix, title, alphaChipRect, Lang.translate("По алфавиту"), sortMode == Sort.ALPHABET, anim, accent);
    }

    /**
     * The active chip gets an accent fill at alpha 52 plus an accent outline; an inactive chip is
     * faint white, a little brighter under the mouse. The label is centered horizontally from its
     * measured width.
     */
    private void chip(Matrix4f matrix, BitmapFont font, Rect rect, String text, boolean active, double anim, Color accent) {
        boolean hovered = rect.contains(mouseX, mouseY);
        Color fill = active
                ? new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 52)
                : new Color(255, 255, 255, hovered ? 20 : 10);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(rect.getWidth(), rect.getHeight()))
                .setShape(new CornerRadius(7f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(fill.getRGB(), anim)))
                .build()
                .draw(matrix, rect.getX(), rect.getY());

        if (active) {
            WidgetFactory.createButton()
                    .withAnchor(new Dimensions(rect.getWidth(), rect.getHeight()))
                    .withShape(new CornerRadius(7f))
                    .withAlpha(0.7f)
                    .withScaleRange(0.8f, 0.8f)
                    .withPattern(new Palette(ColorUtils.scaleAlpha(new Color(accent.getRed(), accent.getGreen(),
                            accent.getBlue(), 180).getRGB(), anim)))
                    .build()
                    .draw(matrix, rect.getX(), rect.getY());
        }

        float fontSize = 6.2f;
        float textWidth = font.getWidth(text, fontSize);
        WidgetFactory.createSlider()
                .setIcon(font)
                .setText(text)
                .setColor(ColorUtils.scaleAlpha((active ? Color.WHITE : DIM).getRGB(), anim))
                .setWidth(fontSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, rect.getX() + (rect.getWidth() - textWidth) / 2f,
                        rect.getY() + (rect.getHeight() - 5.9705997f) / 2f);
    }

    /**
     * Lays out the left panel top-down for the title and name field, and bottom-up for the buttons
     * and hint, so the buttons stay pinned to the panel bottom whatever the panel height.
     */
    private void renderForm(Matrix4f matrix, BitmapFont title, BitmapFont body,
                            float panelX, float panelY, float panelH, double anim, Color accent) {
        float x = panelX + PANEL_PAD;
        float width = LEFT_W - PANEL_PAD * 2f;
        float y = panelY + PANEL_PAD;
        boolean editing = editingAccount != null;

        sectionHeader(matrix, title,
                editing ? Lang.translate("Изменение") : Lang.translate("Новый аккаунт"),
                x, y, anim, accent);

        y += 20f;
        nameFieldRect = new Rect(x, y, width, FIELD_H);
        nameField.render(matrix, title, nameFieldRect, Lang.translate("Введите ник"), anim, accent);
        y += FIELD_H + 14f;

        float buttonY = panelY + panelH - PANEL_PAD - BTN_H;
        float hintY = buttonY - 13f;

        if (editing) {
            // In edit mode a single full-width save button replaces both buttons, and
            // generateButtonRect is reset to EMPTY so the rectangle from an earlier frame no
            // longer catches clicks.
            submitButtonRect = new Rect(x, buttonY, width, BTN_H);
            generateButtonRect = Rect.EMPTY;
            button(matrix, title, submitButtonRect, Lang.translate("Сохранить"), anim, accent);
        } else {
            // Inner width is 190 - 24 = 166, so the add button is 166 - 74 - 7 = 85 wide and the
            // generate button takes the right 74 units, with a 7-unit gap between them.
            float genW = 74f;
            float addW = width - genW - 7f;
            submitButtonRect = new Rect(x, buttonY, addW, BTN_H);
            generateButtonRect = new Rect(x + width - genW, buttonY, genW, BTN_H);
            button(matrix, title, submitButtonRect, Lang.translate("Добавить"), anim, accent);
            ghostButton(matrix, title, generateButtonRect, Lang.translate("Сгенерировать"), anim, accent);
        }

        // A status message takes priority over both fixed hints and is also passed through
        // Lang.translate; while one is shown the hint turns light blue. The text is trimmed to the
        // panel's inner width.
        String hint = !statusMessage.isBlank() ? Lang.translate(statusMessage)
                : editing ? Lang.translate("Esc - отменить правку")
                : Lang.translate("Сгенерировать - случайный аккаунт сразу");

        WidgetFactory.createSlider()
                .setIcon(body)
                .setText(body.trimText(hint, 5.4f, width))
                .setColor(ColorUtils.scaleAlpha((statusMessage.isBlank()
                        ? MUTED : new Color(150, 210, 240)).getRGB(), anim))
                .setWidth(5.4f)
                .setHeight(0.05f)
                .build()
                .draw(matrix, x + 2f, hintY);
    }

    /**
     * Draws the count header and click hint, rebuilds rowHits for every account in sorted order,
     * draws only the rows overlapping the clipped list area, and finally clamps scrolling to the
     * content height.
     */
    private void renderList(Matrix4f matrix, BitmapFont title, BitmapFont body,
                            float panelX, float panelY, float panelW, float panelH, double anim, Color accent) {
        float x = panelX + PANEL_PAD;
        float width = panelW - PANEL_PAD * 2f;

        List<OfflinePlayer> accounts = AccountManager.getAccounts();
        // plural picks the Russian noun form for the count, so the header reads as a grammatical
        // phrase such as 21 with the singular form.
        String meta = accounts.size() + " " + Lang.translate(plural(accounts.size()));

        WidgetFactory.createSlider()
                .setIcon(title)
                .setText(meta)
                .setColor(ColorUtils.scaleAlpha(LIGHT.getRGB(), anim))
                .setWidth(6.4f)
                .setHeight(0.05f)
                .build()
                .draw(matrix, x, panelY + PANEL_PAD);

        String hint = Lang.translate("Клик - войти");
        float hintW = body.getWidth(hint, 5.2f);
        WidgetFactory.createSlider()
                .setIcon(body)
                .setText(hint)
                .setColor(ColorUtils.scaleAlpha(MUTED.getRGB(), anim))
                .setWidth(5.2f)
                .setHeight(0.05f)
                .build()
                .draw(matrix, x + width - hintW, panelY + PANEL_PAD + 1f);

        // The list starts 30 units below the panel top and, with the 258-unit panel, is 258 - 30 -
        // 12 = 216 units tall.
        float listTop = panelY + PANEL_PAD + 18f;
        float listH = panelH - (listTop - panelY) - PANEL_PAD;
        listRect = new Rect(panelX, listTop, panelW, listH);

        // Moves the visible offset 25% of the remaining distance per frame, so a target of -56
        // from 0 gives -14, -24.5, -32.4 and so on; the speed therefore depends on frame rate.
        scrollOffset += (scrollTarget - scrollOffset) * 0.25f;
        rowHits.clear();

        // The clip is given in unscaled screen units, hence the multiplication by uiScale, while
        // drawing stays in scaled units.
        ScissorStack.pushClip(panelX * uiScale, listTop * uiScale, panelW * uiScale, listH * uiScale);

        float rowY = (float) (listTop + scrollOffset);
        // Row i sits at listTop + scrollOffset + i * 34. With the 290-unit inner width, the delete
        // box spans x + 265 to x + 282 and the edit box x + 244 to x + 261, leaving 4 units
        // between them.
        for (OfflinePlayer account : sorted()) {
            Rect row = new Rect(x, rowY, width, ROW_H);
            float actionY = rowY + (ROW_H - ACT_W) / 2f;
            Rect edit = new Rect(row.getX() + row.getWidth() - ACT_W - ACT_W - ACT_PAD, actionY, ACT_W, ACT_W);
            Rect del = new Rect(row.getX() + row.getWidth() - ACT_W - ROW_PAD, actionY, ACT_W, ACT_W);
            rowHits.add(new RowHit(row, account, edit, del));
            rowY += ROW_H + ROW_GAP;
        }

        // Skips the account that renderFloating draws itself, and rows lying completely above or
        // below the list area.
        for (RowHit hit : rowHits) {
            if (hit.getAccount() == floatingAccount) {
                continue;
            }
            float rowBottom = hit.getRect().getY() + ROW_H;
            if (rowBottom < listTop || hit.getRect().getY() > listTop + listH) {
                continue;
            }
            renderRow(matrix, title, body, hit, hit.getRect().getX(), hit.getRect().getY(), anim, accent, true);
        }

        // The empty-list message is shown only when AccountManager has no accounts at all.
        if (rowHits.isEmpty() && AccountManager.getAccounts().isEmpty()) {
            WidgetFactory.createSlider()
                    .setIcon(body)
                    .setText(Lang.translate("Список пуст"))
                    .setColor(ColorUtils.scaleAlpha(MUTED.getRGB(), anim))
                    .setWidth(6.0f)
                    .setHeight(0.05f)
                    .build()
                    .draw(matrix, x + 2f, listTop + ROW_H);
        }

        ScissorStack.popScissor();

        // After the loop, rowY minus scrollOffset minus listTop equals the content height of count
        // * 34 units. With 8 accounts that is 272 - 216 = 56, so both values are clamped to the
        // range -56 to 0; short lists clamp to 0.
        double maxScroll = Math.max(0d, rowY - scrollOffset - listTop - listH);
        scrollTarget = Math.max(-maxScroll, Math.min(0d, scrollTarget));
        scrollOffset = Math.max(-maxScroll, Math.min(0d, scrollOffset));
    }

    // Animates a freshly added account from the name field into its place in the list.
    private void renderFloating(Matrix4f matrix, BitmapFont title, BitmapFont body, double anim, Color accent) {
        if (floatingAccount == null) {
            return;
        }
        // Looks the account up in this frame's rowHits; if it is no longer listed, for example
        // after deletion, the animation is dropped.
        RowHit hit = rowOf(floatingAccount);
        if (hit == null) {
            floatingAccount = null;
            return;
        }

        // Progress from 0 to 1 over FLOAT_MS; from 1 on the row is drawn normally by renderList on
        // the next frame.
        float t = (System.currentTimeMillis() - addedAt) / (float) FLOAT_MS;
        if (t >= 1f) {
            floatingAccount = null;
            return;
        }

        float listTop = listRect.getY();
        float listBottom = listTop + listRect.getHeight();
        // If the destination row lies above or below the visible list, the scroll target is
        // shifted by exactly the overhang so the row ends up fully visible.
        if (hit.getRect().getY() < listTop) {
            scrollTarget = scrollOffset + listTop - hit.getRect().getY();
        } else if (hit.getRect().getY() + ROW_H > listBottom) {
            scrollTarget = scrollOffset - (hit.getRect().getY() + ROW_H - listBottom);
        }

        // Ease-out cubic: at t = 0.5 the row has covered 1 - 0.125 = 87.5% of the way.
        float eased = 1f - (1f - t) * (1f - t) * (1f - t);
        float x = floatFromX + (hit.getRect().getX() - floatFromX) * eased;
        float y = floatFromY + (hit.getRect().getY() - floatFromY) * eased;
        // Fades from 35% to full opacity along the way, still scaled by the window animation;
        // hoverable is false so the moving row shows no action buttons.
        double alpha = anim * (0.35 + 0.65 * eased);

        renderRow(matrix, title, body, hit, x, y, alpha, accent, false);
    }

    /**
     * Draws one account row at the given position, which equals the RowHit position except for the
     * flying row. Colour priority is editing over active (the last applied account) over hovered,
     * and the edit and delete buttons appear only on hover.
     */
    private void renderRow(Matrix4f matrix, BitmapFont title, BitmapFont body,
                           RowHit hit, float x, float y, double anim, Color accent, boolean hoverable) {
        OfflinePlayer account = hit.getAccount();
        boolean active = account == AccountManager.getLastAccount();
        boolean editing = account == editingAccount;
        // Requires the mouse to be inside the list area too, so a partly scrolled-out row cannot
        // be hovered through the part hidden by the clip.
        boolean hovered = hoverable && hit.getRect().contains(mouseX, mouseY) && listRect.contains(mouseX, mouseY);

        Color fill = editing
                ? new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 34)
                : new Color(255, 255, 255, hovered ? 18 : 8);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(hit.getRect().getWidth(), ROW_H))
                .setShape(new CornerRadius(8f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(fill.getRGB(), anim)))
                .build()
                .draw(matrix, x, y);

        if (editing || active || hovered) {
            Color border = editing
                    ? new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 150)
                    : active
                    ? new Color(GREEN.getRed(), GREEN.getGreen(), GREEN.getBlue(), 130)
                    : new Color(255, 255, 255, 34);
            WidgetFactory.createButton()
                    .withAnchor(new Dimensions(hit.getRect().getWidth(), ROW_H))
                    .withShape(new CornerRadius(8f))
                    .withAlpha(0.7f)
                    .withScaleRange(0.8f, 0.8f)
                    .withPattern(new Palette(ColorUtils.scaleAlpha(border.getRGB(), anim)))
                    .build()
                    .draw(matrix, x, y);
        }

        float avatarSize = 14f;
        float avatarX = x + 9f;
        float avatarY = y + (ROW_H - avatarSize) / 2f;

        // The active account gets a green avatar; every other one a colour derived from its name
        // by skin.
        Color avatarFill = active ? GREEN : skin(account);
        WidgetFactory.createPanel()
                .setSize(new Dimensions(avatarSize, avatarSize))
                .setShape(new CornerRadius(avatarSize / 2f))
                .setScale(1f)
                .setColor(new Palette(ColorUtils.scaleAlpha(avatarFill.getRGB(), anim)))
                .build()
                .draw(matrix, avatarX, avatarY);

        WidgetFactory.createButton()
                .withAnchor(new Dimensions(avatarSize, avatarSize))
                .withShape(new CornerRadius(avatarSize / 2f))
                .withAlpha(0.6f)
                .withScaleRange(1f, 1f)
                .withPattern(new Palette(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), anim * 0.45)))
                .build()
                .draw(matrix, avatarX, avatarY);

        // The first letter of the name, upper-cased, with a question mark for an empty name.
        String initial = account.getName().isEmpty() ? "?" : account.getName().substring(0, 1).toUpperCase();
        float initialSize = 6.0f;
        float initialW = title.getWidth(initial, initialSize);
        WidgetFactory.createSlider()
                .setIcon(title)
                .setText(initial)
                .setColor(ColorUtils.scaleAlpha(ColorUtils.argb(16, 20, 30, 255), anim))
                .setWidth(initialSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, avatarX + (avatarSize - initialW) / 2f, avatarY + 4f);

        float textX = x + 30f;
        // On hover, room is kept free for the edit and delete buttons.
        float actionsW = hovered ? 52f : 12f;
        // Width left for the name and status text: with a 290-unit row it is 290 - 52 - 30 = 208
        // when hovered and 248 otherwise.
        float maxTextW = x + hit.getRect().getWidth() - actionsW - textX;

        float nameSize = 6.8f;
        Color nameColor = active || editing ? Color.WHITE : LIGHT;
        WidgetFactory.createSlider()
                .setIcon(title)
                .setText(title.trimText(account.getName(), nameSize, maxTextW))
                .setColor(ColorUtils.scaleAlpha(nameColor.getRGB(), anim))
                .setWidth(nameSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, textX, y + 6f);

        // The active account reads as active; others show an optional online prefix followed by
        // how long ago they were last seen.
        String status = active ? Lang.translate("Активен")
                : (account.isOnline() ? Lang.translate("Онлайн") + "  ·  " : "") + ago(account.getLastSeen());
        float subSize = 5.0f;
        Color subColor = active ? GREEN : new Color(138, 149, 168);
        WidgetFactory.createSlider()
                .setIcon(body)
                .setText(body.trimText(status, subSize, maxTextW))
                .setColor(ColorUtils.scaleAlpha(subColor.getRGB(), anim))
                .setWidth(subSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, textX, y + 17.5f);

        // The buttons are only drawn under the mouse, yet method_25402 tests their rectangles
        // regardless of hover, since the pointer is necessarily over the row when it clicks.
        if (!hovered) {
            return;
        }

        boolean hoveredEdit = hit.getEdit().contains(mouseX, mouseY);
        boolean hoveredDel = hit.getDelete().contains(mouseX, mouseY);
        // Keeps the delete button red for CONFIRM_MS after the first click, signalling that a
        // second click will delete.
        boolean confirming = account == pendingDelete
                && System.currentTimeMillis() - pendingDeleteTime < CONFIRM_MS;

        iconButton(matrix, hit.getEdit(), hoveredEdit, anim);
        pencilIcon(matrix, hit.getEdit(), ColorUtils.scaleAlpha((hoveredEdit ? accent : DIM).getRGB(), anim));
        iconButton(matrix, hit.getDelete(), hoveredDel || confirming, anim);
        trashIcon(matrix, hit.getDelete(), ColorUtils.scaleAlpha((hoveredDel || confirming ? DANGER : DIM).getRGB(), anim));
    }

    /**
     * Builds a bin from three pieces placed around the box's horizontal center: a small handle,
     * the lid bar 1.6 units below it, and an outlined body starting 2.4 units below the lid.
     */
    private void trashIcon(Matrix4f matrix, Rect rect, int color) {
        float cx = rect.getX() + rect.getWidth() / 2f;
        float top = rect.getY() + 4.5f;

        WidgetFactory.createPanel().setSize(new Dimensions(3.4f, 1.4f)).setShape(new CornerRadius(0.7f))
                .setScale(1f).setColor(new Palette(color)).build()
                .draw(matrix, cx - 1.7f, top - 1.6f);
        WidgetFactory.createPanel().setSize(new Dimensions(9f, 1.5f)).setShape(new CornerRadius(0.75f))
                .setScale(1f).setColor(new Palette(color)).build()
                .draw(matrix, cx - 4.5f, top);
        WidgetFactory.createButton().withAnchor(new Dimensions(7.2f, 7.4f)).withShape(new CornerRadius(1.6f))
                .withAlpha(0.65f).withScaleRange(1f, 1f).withPattern(new Palette(color)).build()
                .draw(matrix, cx - 3.6f, top + 2.4f);
    }

    /**
     * Matches by identity, so only the very object stored in floatingAccount is found, not an
     * account with an equal name.
     */
    private @Nullable RowHit rowOf(OfflinePlayer account) {
        for (RowHit hit : rowHits) {
            if (hit.getAccount() == account) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Square background behind the edit and delete icons, brighter when hovered or, for delete,
     * while confirming.
     */
    private void iconButton(Matrix4f matrix, Rect rect, boolean hovered, double anim) {
        Color fill = new Color(255, 255, 255, hovered ? 30 : 14);
        WidgetFactory.createPanel()
                .setSize(new Dimensions(rect.getWidth(), rect.getHeight()))
                .setShape(new CornerRadius(5f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(fill.getRGB(), anim)))
                .build()
                .draw(matrix, rect.getX(), rect.getY());
    }

    /**
     * Rotates a copy of the pose by 45 degrees around the box center (translate, rotate, translate
     * back), so the caller's matrix stays untouched. The two panels are then laid out upright
     * around the center as the pencil body and its tip.
     */
    private void pencilIcon(Matrix4f matrix, Rect rect, int color) {
        float cx = rect.getX() + rect.getWidth() / 2f;
        float cy = rect.getY() + rect.getHeight() / 2f;
        Matrix4f pose = new Matrix4f(matrix)
                .translate(cx, cy, 0f)
                .rotateZ((float) Math.toRadians(45))
                .translate(-cx, -cy, 0f);

        WidgetFactory.createPanel().setSize(new Dimensions(3.0f, 6.6f)).setShape(new CornerRadius(1f))
                .setScale(1f).setColor(new Palette(color)).build()
                .draw(pose, cx - 1.5f, cy - 4.6f);
        WidgetFactory.createPanel().setSize(new Dimensions(3.0f, 2.6f)).setShape(new CornerRadius(0.6f))
                .setScale(1f).setColor(new Palette(color)).build()
                .draw(pose, cx - 1.5f, cy + 2.2f);
    }

    /**
     * Background for the two main panels: a faint fill plus a faint border drawn with the outline
     * builder.
     */
    private void panel(Matrix4f matrix, float x, float y, float width, float height, double anim) {
        WidgetFactory.createPanel()
                .setSize(new Dimensions(width, height))
                .setShape(new CornerRadius(9f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(PANEL_FILL.getRGB(), anim)))
                .build()
                .draw(matrix, x, y);

        WidgetFactory.createButton()
                .withAnchor(new Dimensions(width, height))
                .withShape(new CornerRadius(9f))
                .withAlpha(0.6f)
                .withScaleRange(0.8f, 0.8f)
                .withPattern(new Palette(ColorUtils.scaleAlpha(PANEL_BORDER.getRGB(), anim)))
                .build()
                .draw(matrix, x, y);
    }

    /**
     * Primary button filled with the accent colour, more opaque under the mouse, with its label
     * centered from the measured text width.
     */
    private void button(Matrix4f matrix, BitmapFont font, Rect rect, String text, double anim, Color accent) {
        boolean hovered = rect.contains(mouseX, mouseY);
        Color fill = new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), hovered ? 235 : 190);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(rect.getWidth(), rect.getHeight()))
                .setShape(new CornerRadius(7f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(fill.getRGB(), anim)))
                .build()
                .draw(matrix, rect.getX(), rect.getY());

        float fontSize = 6.6f;
        float textWidth = font.getWidth(text, fontSize);
        WidgetFactory.createSlider()
                .setIcon(font)
                .setText(text)
                .setColor(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), anim))
                .setWidth(fontSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, rect.getX() + (rect.getWidth() - textWidth) / 2f,
                        rect.getY() + (rect.getHeight() - 6.3557997f) / 2f);
    }

    /**
     * Secondary button with a faint fill and accent outline; the label is trimmed to the width
     * minus 10 before centering, so centering uses the trimmed width.
     */
    private void ghostButton(Matrix4f matrix, BitmapFont font, Rect rect, String text, double anim, Color accent) {
        boolean hovered = rect.contains(mouseX, mouseY);

        WidgetFactory.createPanel()
                .setSize(new Dimensions(rect.getWidth(), rect.getHeight()))
                .setShape(new CornerRadius(7f))
                .setScale(1.15f)
                .setColor(new Palette(ColorUtils.scaleAlpha(new Color(255, 255, 255, hovered ? 28 : 14).getRGB(), anim)))
                .build()
                .draw(matrix, rect.getX(), rect.getY());

        WidgetFactory.createButton()
                .withAnchor(new Dimensions(rect.getWidth(), rect.getHeight()))
                .withShape(new CornerRadius(7f))
                .withAlpha(0.7f)
                .withScaleRange(0.8f, 0.8f)
                .withPattern(new Palette(ColorUtils.scaleAlpha(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(),
                        hovered ? 190 : 90).getRGB(), anim)))
                .build()
                .draw(matrix, rect.getX(), rect.getY());

        float fontSize = 6.2f;
        String fitted = font.trimText(text, fontSize, rect.getWidth() - 10f);
        float textWidth = font.getWidth(fitted, fontSize);
        WidgetFactory.createSlider()
                .setIcon(font)
                .setText(fitted)
                .setColor(ColorUtils.scaleAlpha((hovered ? Color.WHITE : DIM).getRGB(), anim))
                .setWidth(fontSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, rect.getX() + (rect.getWidth() - textWidth) / 2f,
                        rect.getY() + (rect.getHeight() - 5.9705997f) / 2f);
    }

    /**
     * Accent bar 3 by 10 units, with the label starting 9 units to its right.
     */
    private void sectionHeader(Matrix4f matrix, BitmapFont font, String text, float x, float y, double anim, Color accent) {
        WidgetFactory.createPanel()
                .setSize(new Dimensions(3f, 10f))
                .setShape(new CornerRadius(1.5f))
                .setScale(1f)
                .setColor(new Palette(ColorUtils.scaleAlpha(accent.getRGB(), anim)))
                .build()
                .draw(matrix, x, y + 1f);

        float fontSize = 7.2f;
        WidgetFactory.createSlider()
                .setIcon(font)
                .setText(text)
                .setColor(ColorUtils.scaleAlpha(LIGHT.getRGB(), anim))
                .setWidth(fontSize)
                .setHeight(0.05f)
                .build()
                .draw(matrix, x + 9f, y + 2f);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Escape first leaves edit mode; only when nothing is being edited does it switch to
        // parentScreen. Enter submits whether or not the name field has focus. Other keys go to
        // the text box, and anything it does not handle falls through to super.
        int key = input.comp_4795();
        int mods = input.comp_4797();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (editingAccount != null) {
                editingAccount = null;
                nameField.setText("");
                nameField.setFocused(true);
                statusMessage = "";
                return true;
            }
            class_310.method_1551().method_1507(parentScreen);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER) {
            submit();
            return true;
        }
        if (nameField.onKeyPressed(key, mods)) {
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Typed characters go straight to the text box; it rejects control characters and reports
        // false when unfocused, and only then does super see the input.
        if (nameField.onCharTyped((char) input.comp_4793())) {
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Converted into the same scaled units as the stored rectangles before any hit test.
        double x = click.comp_4798() / uiScale;
        double y = click.comp_4799() / uiScale;

        // Only a zero value from method_74245 is handled here; every other value goes straight to
        // super.
        if (click.method_74245() != 0) {
            return super.method_25402(click, doubled);
        }
        if (dateChipRect.contains(x, y)) {
            sortMode = Sort.RECENT;
            return true;
        }
        if (alphaChipRect.contains(x, y)) {
            sortMode = Sort.ALPHABET;
            return true;
        }

        // Any left click past the chips gives focus back to the name field, so typing keeps
        // working after clicking buttons or rows.
        nameField.setFocused(true);
        if (nameFieldRect.contains(x, y)) {
            nameField.focus(doubled);
            return true;
        }
        if (submitButtonRect.contains(x, y)) {
            submit();
            return true;
        }
        if (generateButtonRect.contains(x, y)) {
            generate();
            return true;
        }
        // Rows are only clickable inside the list area, so rows hidden by the clip are ignored.
        // The edit and delete boxes are tested before the row itself because they lie inside it.
        if (listRect.contains(x, y)) {
            for (RowHit hit : rowHits) {
                if (!hit.getRect().contains(x, y)) {
                    continue;
                }
                if (hit.getEdit().contains(x, y)) {
                    startEditing(hit.getAccount());
                    return true;
                }
                if (hit.getDelete().contains(x, y)) {
                    deleteAccount(hit.getAccount());
                    return true;
                }
                // A plain row click only arms pendingApply; the account switch happens in
                // method_25406 on release.
                pendingApply = hit.getAccount();
                pressX = x;
                pressY = y;
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Clears the pending press before acting, so one press applies at most once. The switch
        // happens wherever the button is released.
        OfflinePlayer account = pendingApply;
        pendingApply = null;
        if (account == null) {
            return super.method_25406(click);
        }
        apply(account);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only works over the list. Each wheel step moves 28 units; the upper bound of 0
        // is enforced here, the lower bound by renderList on the next frame.
        double x = mouseX / uiScale;
        double y = mouseY / uiScale;
        if (!listRect.contains(x, y)) {
            return false;
        }
        scrollTarget = Math.min(0d, scrollTarget + verticalAmount * 28d);
        return true;
    }

    /**
     * Loads the name into the field for renaming and cancels any armed delete, so a later delete
     * click has to be confirmed again.
     */
    private void startEditing(OfflinePlayer account) {
        editingAccount = account;
        nameField.setText(account.getName());
        nameField.setFocused(true);
        pendingDelete = null;
        statusMessage = "Правка: " + account.getName();
    }

    // The first click arms the deletion, a second one within CONFIRM_MS performs it.
    private void deleteAccount(OfflinePlayer account) {
        long now = System.currentTimeMillis();
        // Deletes only for the same object within the window; a click on another account, or after
        // the window, just re-arms with a new time. After removal, the edit and fly-in references
        // to the removed account are cleared.
        if (pendingDelete == account && now - pendingDeleteTime <= CONFIRM_MS) {
            AccountManager.removeAccount(account);
            pendingDelete = null;
            if (editingAccount == account) {
                editingAccount = null;
                nameField.setText("");
                nameField.setFocused(true);
            }
            if (floatingAccount == account) {
                floatingAccount = null;
            }
            statusMessage = "Аккаунт удалён";
            return;
        }
        pendingDelete = account;
        pendingDeleteTime = now;
        statusMessage = "Ещё раз - удалить " + account.getName();
    }

    private void submit() {
        // Checks in order the trimmed length (3 to 16), the allowed characters, then duplicates,
        // stopping at the first failure with a status message. Character.isLetterOrDigit accepts
        // any Unicode letter, not only Latin ones.
        String name = nameField.getText().trim();
        if (name.length() < 3 || name.length() > NAME_MAX) {
            statusMessage = "Ник от 3 до 16 символов";
            return;
        }
        if (!name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == '_')) {
            statusMessage = "Ник: буквы, цифры и _";
            return;
        }

        OfflinePlayer existing = byName(name);
        // The duplicate test ignores case; renaming an account to its own name in another case
        // passes because the match is the edited account itself.
        if (existing != null && existing != editingAccount) {
            statusMessage = "Такой ник уже есть";
            return;
        }

        if (editingAccount != null) {
            // Checked before renaming; if the edited account is the last applied one, its session
            // is applied again under the new name after saving.
            boolean wasActive = editingAccount == AccountManager.getLastAccount();
            editingAccount.setName(name);
            AccountManager.save();
            if (wasActive) {
                AccountManager.applySession(editingAccount);
            }
            statusMessage = "Аккаунт изменён";
            editingAccount = null;
            nameField.setText("");
            nameField.setFocused(true);
        } else {
            addAccount(name);
        }
    }

    private void generate() {
        // Tries up to 40 random names and keeps the first one that fits NAME_MAX and is not
        // already used (ignoring case); if all 40 fail, nothing is added.
        String name = null;
        for (int i = 0; i < 40 && name == null; i++) {
            String candidate = generateName();
            if (candidate.length() <= NAME_MAX && byName(candidate) == null) {
                name = candidate;
            }
        }
        if (name == null) {
            statusMessage = "Не удалось придумать ник";
            return;
        }
        // Generating while editing drops the edit first, so the new account is added instead of
        // overwriting the edited one.
        if (editingAccount != null) {
            editingAccount = null;
            nameField.setText("");
            nameField.setFocused(true);
        }
        addAccount(name);
    }

    private void addAccount(String name) {
        // Starts the fly-in from the top-left corner of the name field toward the new account's
        // row.
        OfflinePlayer account = new OfflinePlayer(name, OfflinePlayer.Kind.OFFLINE, "");
        AccountManager.addAccount(account);
        nameField.setText("");
        statusMessage = "Аккаунт добавлен";
        floatingAccount = account;
        addedAt = System.currentTimeMillis();
        floatFromX = nameFieldRect.getX();
        floatFromY = nameFieldRect.getY();
    }

    private static String generateName() {
        StringBuilder name = new StringBuilder();
        // Two or three random syllables with the first letter capitalized, for example ka + zen
        // gives Kazen. Names of 12 characters or fewer get a random number from 0 to 99 appended,
        // such as Kazen42; longer ones are cut to 12 characters with no number.
        int parts = 2 + RND.nextInt(2);
        for (int i = 0; i < parts; i++) {
            name.append(SYLLABLES[RND.nextInt(SYLLABLES.length)]);
        }
        String result = name.substring(0, 1).toUpperCase() + name.substring(1);
        return result.length() > 12 ? result.substring(0, 12) : result + RND.nextInt(100);
    }

    /**
     * Only on a successful applySession is the account recorded as last account and announced; on
     * failure the status shows the error and the last account is unchanged.
     */
    private void apply(OfflinePlayer account) {
        if (account == null) {
            return;
        }
        if (!AccountManager.applySession(account)) {
            statusMessage = "Не удалось сменить аккаунт";
            return;
        }
        AccountManager.setLastAccount(account);
        statusMessage = "Вы вошли как " + account.getName();
        if (Client.instance != null && Client.instance.getNotifyManager() != null) {
            Client.instance.getNotifyManager().show("Аккаунт: " + account.getName(), NotificationType.SUCCESS);
        }
    }

    /**
     * Returns the first account whose name equals the given one ignoring case, or null.
     */
    private @Nullable OfflinePlayer byName(String name) {
        for (OfflinePlayer account : AccountManager.getAccounts()) {
            if (account.getName().equalsIgnoreCase(name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Sorts a new list so the order held by AccountManager is not changed. Recent order puts the
     * largest lastSeen first and breaks ties by name ignoring case, so accounts that have never
     * been used (lastSeen 0) come last in alphabetical order.
     */
    private List<OfflinePlayer> sorted() {
        List<OfflinePlayer> list = new ArrayList<>(AccountManager.getAccounts());
        Comparator<OfflinePlayer> comparator = sortMode == Sort.ALPHABET
                ? Comparator.comparing(OfflinePlayer::getName, String.CASE_INSENSITIVE_ORDER)
                : Comparator.comparingLong(OfflinePlayer::getLastSeen).reversed()
                .thenComparing(OfflinePlayer::getName, String.CASE_INSENSITIVE_ORDER);
        list.sort(comparator);
        return list;
    }

    private void takeHud() {
        // The hudHidden guard keeps a second call from saving the already-forced value true as the
        // original.
        if (hudHidden || field_22787 == null) {
            return;
        }
        hudWasHidden = field_22787.field_1690.field_1842;
        field_22787.field_1690.field_1842 = true;
        hudHidden = true;
    }

    private static Color skin(OfflinePlayer account) {
        // The name is lower-cased so names differing only in case share a colour. floorMod maps
        // negative hashes into 0 to 359 as well, and that value becomes the hue.
        int hash = account.getName().toLowerCase(Locale.ROOT).hashCode();
        float hue = (Math.floorMod(hash, 360)) / 360f;
        return Color.getHSBColor(hue, 0.52f, 0.86f);
    }

    private static String current() {
        class_310 client = class_310.method_1551();
        // Uses the name from client.method_1548().method_1676(), or a question mark when either is
        // missing.
        String name = client != null && client.method_1548() != null ? client.method_1548().method_1676() : "?";
        return Lang.translate("Вход как") + " " + name;
    }

    private static String ago(long lastSeen) {
        // Zero or negative means no recorded login. Minutes are clamped at 0 so a timestamp in the
        // future reads as just now. Example: 150 minutes gives 2 hours, and 3000 minutes gives 50
        // hours, then 2 days.
        if (lastSeen <= 0) {
            return Lang.translate("ещё не входили");
        }
        long minutes = Math.max(0, (System.currentTimeMillis() - lastSeen) / 60000L);
        if (minutes < 1) {
            return Lang.translate("только что");
        }
        if (minutes < 60) {
            return minutes + " " + Lang.translate("мин назад");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + " " + Lang.translate("ч назад");
        }
        return hours / 24 + " " + Lang.translate("дн назад");
    }

    private static String plural(int count) {
        // Russian plural rule: 11 to 14 take the many form whatever the last digit; otherwise a
        // last digit of 1 takes the singular and 2 to 4 the few form. So 1 and 21 give the
        // singular, 3 and 102 the few form, and 12, 25 and 0 the many form.
        int n = count % 100;
        if (n >= 11 && n <= 14) {
            return "аккаунтов";
        }
        return switch (count % 10) {
            case 1 -> "аккаунт";
            case 2, 3, 4 -> "аккаунта";
            default -> "аккаунтов";
        };
    }

    /**
     * Single-line text editor. cursor and selectionAnchor are character indices into text; the
     * selection is the range between them, and equal values mean no selection.
     */
    private static final class TextBox {
        private final int maxLength;
        private String text = "";
        private int cursor;
        private int selectionAnchor;
        private boolean focused;

        private TextBox(int maxLength) {
            this.maxLength = maxLength;
        }

        private String getText() {
            return text;
        }

        private void setText(String value) {
            // Null becomes an empty string; the caret moves to the end with no selection.
            // maxLength is not applied here, only in insertText.
            text = value == null ? "" : value;
            cursor = text.length();
            selectionAnchor = cursor;
        }

        private void setFocused(boolean value) {
            this.focused = value;
        }

        // A double click selects everything, or fills an empty field with a random name.
        private void focus(boolean selectAll) {
            focused = true;
            if (selectAll && text.isEmpty()) {
                setText(generateName());
            } else if (selectAll) {
                selectionAnchor = 0;
                cursor = text.length();
            } else {
                // A single click only puts the caret at the end and drops any selection.
                selectionAnchor = cursor = text.length();
            }
        }

        private boolean onKeyPressed(int key, int modifiers) {
            // Returns false when unfocused or when the key is not handled, so method_25404 can
            // pass it on to super.
            if (!focused) {
                return false;
            }
            boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

            if (ctrl && key == GLFW.GLFW_KEY_A) {
                selectionAnchor = 0;
                cursor = text.length();
                return true;
            }
            // Copy and cut need a selection to put anything on the clipboard, but the key is
            // consumed either way.
            if (ctrl && (key == GLFW.GLFW_KEY_C || key == GLFW.GLFW_KEY_X)) {
                String selected = getSelectedText();
                if (!selected.isEmpty()) {
                    class_310.method_1551().field_1774.method_1455(selected);
                    if (key == GLFW.GLFW_KEY_X) {
                        deleteSelection();
                    }
                }
                return true;
            }
            if (ctrl && key == GLFW.GLFW_KEY_V) {
                insertText(class_310.method_1551().field_1774.method_1460());
                return true;
            }

            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // Backspace removes the selection if there is one, otherwise the character before
                // the caret, moving the caret back one step.
                if (!deleteSelection() && cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    selectionAnchor = --cursor;
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_DELETE) {
                // Delete removes the selection or the character after the caret; the caret stays
                // where it is.
                if (!deleteSelection() && cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                }
                return true;
            }
            // Arrow keys move the caret one step within the text and collapse any selection; there
            // is no shift-extended selection.
            if (key == GLFW.GLFW_KEY_LEFT) {
                selectionAnchor = cursor = Math.max(0, cursor - 1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_RIGHT) {
                selectionAnchor = cursor = Math.min(text.length(), cursor + 1);
                return true;
            }
            return false;
        }

        private boolean onCharTyped(char chr) {
            // Control characters such as those from Enter or Tab are rejected here; Enter is
            // handled as a key in method_25404.
            if (!focused || Character.isISOControl(chr)) {
                return false;
            }
            insertText(String.valueOf(chr));
            return true;
        }

        private void insertText(String value) {
            if (value == null || value.isEmpty()) {
                return;
            }
            // Replaces any selection first, removes line breaks and tabs, then inserts only as
            // much as still fits. Example: with 14 of 16 characters used, pasting xyz inserts only
            // xy.
            deleteSelection();
            String clean = value.replaceAll("[\\r\\n\\t]", "");
            int room = maxLength - text.length();
            if (room <= 0) {
                return;
            }
            if (clean.length() > room) {
                clean = clean.substring(0, room);
            }
            text = text.substring(0, cursor) + clean + text.substring(cursor);
            selectionAnchor = cursor += clean.length();
        }

        /**
         * Returns whether anything was removed; Backspace and Delete only remove a single
         * character when it returns false.
         */
        private boolean deleteSelection() {
            int start = Math.min(selectionAnchor, cursor);
            int end = Math.max(selectionAnchor, cursor);
            if (start == end) {
                return false;
            }
            text = text.substring(0, start) + text.substring(end);
            selectionAnchor = cursor = start;
            return true;
        }

        private String getSelectedText() {
            int start = Math.min(selectionAnchor, cursor);
            int end = Math.max(selectionAnchor, cursor);
            return start == end ? "" : text.substring(start, end);
        }

        /**
         * Shows the placeholder when empty, otherwise the text over a selection highlight whose
         * bounds come from measuring the prefixes up to start and end. The caret blinks by wall
         * clock, visible during the first 450 ms of every 900.
         */
        private void render(Matrix4f matrix, BitmapFont font, Rect rect, String placeholder, double anim, Color accent) {
            Color fill = focused
                    ? new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 40)
                    : new Color(255, 255, 255, 12);

            WidgetFactory.createPanel()
                    .setSize(new Dimensions(rect.getWidth(), rect.getHeight()))
                    .setShape(new CornerRadius(7f))
                    .setScale(1.15f)
                    .setColor(new Palette(ColorUtils.scaleAlpha(fill.getRGB(), anim)))
                    .build()
                    .draw(matrix, rect.getX(), rect.getY());

            Color border = focused
                    ? new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 170)
                    : new Color(255, 255, 255, 18);
            WidgetFactory.createButton()
                    .withAnchor(new Dimensions(rect.getWidth(), rect.getHeight()))
                    .withShape(new CornerRadius(7f))
                    .withAlpha(0.7f)
                    .withScaleRange(0.8f, 0.8f)
                    .withPattern(new Palette(ColorUtils.scaleAlpha(border.getRGB(), anim)))
                    .build()
                    .draw(matrix, rect.getX(), rect.getY());

            float fontSize = 6.6f;
            float textX = rect.getX() + 11f;
            float textY = rect.getY() + (rect.getHeight() - 6.3557997f) / 2f;

            if (text.isEmpty()) {
                WidgetFactory.createSlider()
                        .setIcon(font)
                        .setText(placeholder)
                        .setColor(ColorUtils.scaleAlpha(ColorUtils.argb(120, 130, 150, 255), anim))
                        .setWidth(fontSize)
                        .setHeight(0.05f)
                        .build()
                        .draw(matrix, textX, textY);
            } else {
                int start = Math.min(selectionAnchor, cursor);
                int end = Math.max(selectionAnchor, cursor);
                if (focused && start != end) {
                    float x1 = font.getWidth(text.substring(0, start), fontSize);
                    float x2 = font.getWidth(text.substring(0, end), fontSize);
                    WidgetFactory.createPanel()
                            .setSize(new Dimensions(x2 - x1, 11f))
                            .setShape(new CornerRadius(2f))
                            .setColor(new Palette(ColorUtils.scaleAlpha(new Color(accent.getRed(), accent.getGreen(),
                                    accent.getBlue(), 120).getRGB(), anim)))
                            .build()
                            .draw(matrix, textX + x1, rect.getY() + (rect.getHeight() - 11f) / 2f);
                }
                WidgetFactory.createSlider()
                        .setIcon(font)
                        .setText(text)
                        .setColor(ColorUtils.scaleAlpha(Color.WHITE.getRGB(), anim))
                        .setWidth(fontSize)
                        .setHeight(0.05f)
                        .build()
                        .draw(matrix, textX, textY);
            }

            if (focused && System.currentTimeMillis() % 900 < 450) {
                // The Math.min bound keeps the substring within the text when measuring the caret
                // position.
                float caretX = textX + font.getWidth(text.substring(0, Math.min(cursor, text.length())), fontSize);
                WidgetFactory.createPanel()
                        .setSize(new Dimensions(1f, 11f))
                        .setColor(new Palette(ColorUtils.scaleAlpha(accent.getRGB(), anim)))
                        .build()
                        .draw(matrix, caretX, rect.getY() + (rect.getHeight() - 11f) / 2f);
            }
        }
    }

    /**
     * Rectangle in scaled window units; EMPTY has zero size, and hit testing is left to
     * RectMath.containsPoint.
     */
    private record Rect(float x, float y, float w, float h) {
        private static final Rect EMPTY = new Rect(0, 0, 0, 0);

        public boolean contains(double mouseX, double mouseY) {
            return RectMath.containsPoint(x, y, w, h, mouseX, mouseY);
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return w;
        }

        public float getHeight() {
            return h;
        }
    }

    /**
     * One row's bounds, its account and its edit and delete boxes, rebuilt on every renderList
     * call so clicks use the layout of the latest frame.
     */
    private record RowHit(Rect rect, OfflinePlayer account, Rect edit, Rect delete) {
        public Rect getRect() {
            return rect;
        }

        public OfflinePlayer getAccount() {
            return account;
        }

        public Rect getDelete() {
            return delete;
        }

        public Rect getEdit() {
            return edit;
        }
    }
}
