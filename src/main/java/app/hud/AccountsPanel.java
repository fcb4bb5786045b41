/*
 * Runs a two-panel, client-side account screen. The left panel takes a typed or random offline
 * name, can clear the whole list and shows the current login. The right panel lists the stored
 * accounts as two-column cards, each with a pin button and a delete button. layout computes every
 * hit rectangle and card position from the screen size, the sorted accounts and the current scroll
 * offset, and the mouse and keyboard handlers test input against those rectangles, so layout must
 * run before input is handled and again after the accounts or the scroll change. render eases the
 * scroll toward its target and draws both panels, sliding them apart as scale falls, while
 * AccountManager holds the account data and the destructive actions need a second click within 2.5
 * seconds.
 */
package app.hud;

import java.awt.Color;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class AccountsPanel {

    /**
     * Colours are packed as 0xRRGGBB; withAlpha adds the alpha byte at draw time.
     */
    private static final int COLOR_WHITE = 16777215;
    private static final int COLOR_TEXT_MUTED = 7370888;
    private static final int COLOR_ICON = 12042456;
    private static final int COLOR_BUTTON = 5913146;
    private static final int COLOR_ACCENT = 3532170;
    private static final int COLOR_DELETE = 16747660;
    private static final int COLOR_PANEL = 2435638;
    private static final int COLOR_PANEL_DARK = 395280;
    private static final int COLOR_BORDER = 1316639;
    private static final int COLOR_ACTIVE_BORDER = 2757652;
    private static final int COLOR_FOCUS = 3820122;
    private static final int COLOR_SHADOW = 658448;
    private static final float BORDER_WIDTH = 4.0f;
    private static final float TEXT_SIZE_TINY = 7.5f;
    private static final float TEXT_SIZE_SMALL = 9.5f;
    public static final float BUTTON_WIDTH = 150.0f;
    private static final float ROW_HEIGHT = 28.0f;
    public static final float PANEL_HEIGHT = 212.0f;
    public static final float CARD_LIST_WIDTH = 300.0f;
    public static final float LIST_HEIGHT = 458.0f;
    public static final float LIST_GAP = 8.0f;
    private static final float PADDING = 16.0f;
    private static final float ITEM_GAP = 8.0f;
    private static final float LOGIN_ROW_HEIGHT = 42.0f;
    private static final float INPUT_HEIGHT = 26.0f;
    private static final float TITLE_GAP = 18.0f;
    private static final float CARD_HEIGHT = 44.0f;
    private static final float SCROLL_GAP = 8.0f;
    private static final long CONFIRM_WINDOW_MS = 2500L;
    private static final int MAX_NAME_LENGTH = 16;
    private static final char[] VOWELS;
    private static final char[] CONSONANTS;
    private static final Random RANDOM;
    /**
     * A zero-size rectangle at the origin, so hit tests made before the first layout miss
     * everywhere except the exact point (0,0).
     */
    private static final Rect EMPTY_RECT;
    private static final DateTimeFormatter DATE_FORMAT;
    /**
     * These rectangles are stored without the slide offset. Drawing adds hideOffset and hover
     * tests subtract it from the pointer instead.
     */
    private Rect leftPanelRect = EMPTY_RECT;
    private Rect nameInputRect = EMPTY_RECT;
    private Rect addButtonRect = EMPTY_RECT;
    private Rect randomNameRect = EMPTY_RECT;
    private Rect deleteAllRect = EMPTY_RECT;
    private Rect loggedInLabelRect = EMPTY_RECT;
    private Rect loginStatusRect = EMPTY_RECT;
    private Rect rightPanelRect = EMPTY_RECT;
    private Rect cardListRect = EMPTY_RECT;
    /**
     * Rebuilt on every layout call, so it reflects the account list and scrollOffset as they were
     * at that moment.
     */
    private final List<Card> cards = new ArrayList<>();
    private String nameInput = "";
    private boolean nameFocused;
    /**
     * scrollOffset is what gets drawn; scrollTarget is where mouse wheel input points, and
     * updateScroll moves the offset toward it.
     */
    private float scrollOffset;
    private float scrollTarget;
    /**
     * Arms the "clear list" button; the flag only counts while isArmed also finds deleteClickTime
     * within 2500 ms.
     */
    private boolean deleteArmed;
    private long deleteClickTime;
    /**
     * Identifies, by reference, the one card whose delete button is waiting for a confirming
     * click, timed by removeClickTime.
     */
    private @Nullable OfflinePlayer pendingDelete;
    private long removeClickTime;

    /**
     * Returns true only when the character was consumed by the focused name field, so callers can
     * route other input elsewhere.
     */
    public final boolean charTyped(int codePoint) {
        if (!this.nameFocused) {
            return false;
        }
        // Accepts only letters, digits and code point 95 ('_'), the same characters
        // appendNameChars keeps, which also enforces the 16-character cap.
        if (!Character.isLetterOrDigit(codePoint) && codePoint != 95) {
            return false;
        }
        this.appendNameChars(Character.toString(codePoint));
        return true;
    }

    /**
     * Handles only these key codes while the field is focused and returns false for any other key,
     * so unhandled keys pass on to the caller.
     */
    public final boolean keyPressed(int keyCode, int modifiers) {
        if (!this.nameFocused) {
            return false;
        }
        // Deletes the last character; on an empty field the key is still consumed so it does
        // nothing else.
        if (keyCode == 259) {
            if (!this.nameInput.isEmpty()) {
                this.nameInput = this.nameInput.substring(0, this.nameInput.length() - 1);
            }
            return true;
        }
        if (keyCode == 256) {
            this.nameFocused = false;
            return true;
        }
        // Either of these two codes submits the name and then drops focus, which addTypedName
        // needs no focus to do.
        if (keyCode == 257 || keyCode == 335) {
            this.addTypedName();
            this.nameFocused = false;
            return true;
        }
        // Ctrl+V pastes the clipboard into the name field
        if ((modifiers & 2) != 0 && keyCode == 86) {
            this.appendNameChars(class_310.method_1551().field_1774.method_1460());
            return true;
        }
        return false;
    }

    /**
     * Blank input (empty or whitespace only) is ignored and left in the field; otherwise the field
     * is cleared after the add-or-select attempt.
     */
    private void addTypedName() {
        if (this.nameInput.isBlank()) {
            return;
        }
        this.addOrSelectAccount(this.nameInput);
        this.nameInput = "";
    }

    /**
     * Names are matched case-insensitively, so typing "steve" when "Steve" exists selects the
     * stored account instead of adding a duplicate.
     */
    private void addOrSelectAccount(String name) {
        OfflinePlayer existing = AccountsPanel.findAccount(name);
        if (existing != null) {
            this.selectAccount(existing);
            return;
        }
        // New entries are always of kind OFFLINE with an empty third argument, and they are stored
        // before the session is applied.
        OfflinePlayer account = new OfflinePlayer(name, OfflinePlayer.Kind.OFFLINE, "");
        AccountManager.addAccount(account);
        this.selectAccount(account);
    }

    /**
     * When applySession reports failure, nothing is recorded as last account and no notification
     * is shown.
     */
    private void selectAccount(OfflinePlayer account) {
        if (!AccountManager.applySession(account)) {
            return;
        }
        AccountManager.setLastAccount(account);
        // The client or its notify manager may be absent, and then the success message is simply
        // skipped.
        if (Client.instance != null && Client.instance.getNotifyManager() != null) {
            Client.instance.getNotifyManager().show("Аккаунт: " + account.getName(), NotificationType.SUCCESS);
        }
    }

    /**
     * Builds a pronounceable name by alternating vowels and consonants, retrying up to 20 times
     * until findAccount reports it unused.
     */
    private static String randomName() {
        int attempt = 0;
        while (attempt < 20) {
            StringBuilder name = new StringBuilder();
            // nextInt(5) yields 0 to 4, so the letter part is 6 to 10 characters long.
            int length = 6 + RANDOM.nextInt(5);
            boolean vowelFirst = RANDOM.nextBoolean();
            for (int i = 0; i < length; ++i) {
                // The parity of i is compared with vowelFirst: with vowelFirst true, positions 0,
                // 2, 4… are vowels ("ameto"); with it false, they are consonants ("bakir").
                boolean vowel = i % 2 == 0 == vowelFirst;
                name.append(vowel ? VOWELS[RANDOM.nextInt(VOWELS.length)] : CONSONANTS[RANDOM.nextInt(CONSONANTS.length)]);
            }
            // Roughly 30% of names get a number from 0 to 99 appended, for example "Kamole42".
            if (RANDOM.nextInt(100) < 30) {
                name.append(RANDOM.nextInt(100));
            }
            String candidate = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (AccountsPanel.findAccount(candidate) == null) {
                return candidate;
            }
            ++attempt;
        }
        // The fallback is returned without a findAccount check; if it matches an existing account,
        // addOrSelectAccount just selects that one.
        return "Player" + System.currentTimeMillis() % 1000L;
    }

    /**
     * Iterates over a copy so the removals do not change the list being walked, then resets both
     * scroll values so the emptied list starts at the top.
     */
    private void clearAccounts() {
        for (OfflinePlayer account : new ArrayList<>(AccountManager.getAccounts())) {
            AccountManager.removeAccount(account);
        }
        this.scrollOffset = 0.0f;
        this.scrollTarget = 0.0f;
    }

    /**
     * Only the left button is handled. The return value says whether the click landed on this
     * screen's panels.
     */
    public final boolean mouseClicked(float mouseX, float mouseY, int button) {
        if (button != 0) {
            return false;
        }
        // Every left click recomputes focus, so clicking anywhere outside the input field
        // unfocuses it.
        this.nameFocused = this.nameInputRect.contains(mouseX, mouseY);
        if (this.nameFocused) {
            return true;
        }
        if (this.addButtonRect.contains(mouseX, mouseY)) {
            this.addTypedName();
            return true;
        }
        if (this.randomNameRect.contains(mouseX, mouseY)) {
            this.addOrSelectAccount(AccountsPanel.randomName());
            this.nameInput = "";
            return true;
        }
        if (this.deleteAllRect.contains(mouseX, mouseY)) {
            // first click arms the button, a second click within the window clears everything
            if (!this.isArmed(this.deleteArmed, this.deleteClickTime)) {
                this.deleteArmed = true;
                this.deleteClickTime = System.currentTimeMillis();
                this.pendingDelete = null;
                return true;
            }
            this.clearAccounts();
            this.deleteArmed = false;
            return true;
        }
        // Any click that reaches this point cancels a pending "clear list" confirmation.
        this.deleteArmed = false;
        // Clicks inside either panel but outside the card list are consumed without effect; clicks
        // outside both panels are reported as not handled.
        if (!this.cardListRect.contains(mouseX, mouseY)) {
            return this.leftPanelRect.contains(mouseX, mouseY) || this.rightPanelRect.contains(mouseX, mouseY);
        }
        // Pin and delete are tested before the card body because both sit inside the card
        // rectangle. With the order reversed, clicking them would only select the account.
        Iterator iterator = this.cards.iterator();
        while (iterator.hasNext()) {
            Object card = iterator.next();
            if (((Card)card).pin().contains(mouseX, mouseY)) {
                OfflinePlayer account = ((Card)card).account();
                // Pinning toggles the flag; only turning it on also applies the session, and both
                // cases are saved at once.
                account.setSelected(!account.isSelected());
                if (account.isSelected()) {
                    this.selectAccount(account);
                }
                AccountManager.save();
                return true;
            }
            if (((Card)card).delete().contains(mouseX, mouseY)) {
                // A delete needs two clicks on the same card within 2500 ms. A first click, a
                // click after the window or a click on another card re-arms with the new card and
                // time.
                if (!this.isArmed(((Card)card).account() == this.pendingDelete, this.removeClickTime)) {
                    this.pendingDelete = ((Card)card).account();
                    this.removeClickTime = System.currentTimeMillis();
                    return true;
                }
                // The card stays in cards until the next layout call rebuilds the list.
                AccountManager.removeAccount(((Card)card).account());
                this.pendingDelete = null;
                return true;
            }
            // Clicks in the list's padding or between cards fall through to the final return and
            // are still consumed.
            if (!((Card)card).rect().contains(mouseX, mouseY)) continue;
            this.selectAccount(((Card)card).account());
            return true;
        }
        return true;
    }

    /**
     * Scrolling is only taken while the pointer is over the right panel.
     */
    public final boolean mouseScrolled(float mouseX, float mouseY, double verticalAmount) {
        if (!this.rightPanelRect.contains(mouseX, mouseY)) {
            return false;
        }
        // Each wheel unit moves the target 26 pixels, and positive amounts move it toward the top.
        // The result goes through method_15363 with the bounds 0 and maxScroll().
        this.scrollTarget = class_3532.method_15363(this.scrollTarget - (float)verticalAmount * 26.0f, 0.0f, this.maxScroll());
        return true;
    }

    /**
     * Recomputes all geometry. Card positions include the current scrollOffset, so eased scrolling
     * only shows on screen when this is called again.
     */
    public final void layout(float screenWidth, float screenHeight) {
        float gap = 8.0f;
        BitmapFont titleFont = FontHolder.textFont.get();
        float titleHeight = titleFont.getBaselineOffset(Lang.translate("Аккаунт"), 9.5f);
        float blockHeight = titleHeight + 212.0f;
        // The two panels plus the gap span 150 + 8 + 300 = 458, half of that is 229, so the block
        // is centred: at width 1000, left is 271 and the right panel ends at 729.
        float left = screenWidth / 2.0f - 229.0f;
        // The block is centred vertically, its height being the title text height plus the
        // 212-pixel panels.
        float top = screenHeight / 2.0f - blockHeight / 2.0f;
        this.leftPanelRect = new Rect(left, top, 150.0f, 212.0f);
        this.rightPanelRect = new Rect(left + 150.0f + gap, top, 300.0f, 212.0f);
        // The controls sit below an 18-pixel title band and are spaced 32 apart: the input at
        // top+18, then the buttons at top+50, top+82 and top+114.
        float currentY = top + 18.0f;
        this.nameInputRect = new Rect(left, currentY, 150.0f, 26.0f);
        currentY += 32.0f;
        this.addButtonRect = new Rect(left, currentY, 150.0f, 28.0f);
        currentY += 32.0f;
        this.randomNameRect = new Rect(left, currentY, 150.0f, 28.0f);
        currentY += 32.0f;
        this.deleteAllRect = new Rect(left, currentY, 150.0f, 28.0f);
        // The status box fills the bottom 42 pixels of the panel (top+170 to top+212), and its
        // label sits 18 pixels above it.
        this.loginStatusRect = new Rect(left, top + 212.0f - 42.0f, 150.0f, 42.0f);
        this.loggedInLabelRect = new Rect(left, this.loginStatusRect.y() - 18.0f, 150.0f, 9.5f);
        float listY = top + 18.0f;
        // The list spans from below the title to the panel bottom, 212 − 18 = 194 pixels tall,
        // which maxScroll also relies on.
        this.cardListRect = new Rect(this.rightPanelRect.x(), listY, 300.0f, top + 212.0f - listY);
        float padding = 8.0f;
        float cardX = this.cardListRect.x() + padding;
        float cardY = this.cardListRect.y() + padding;
        // Each card is (300 − 16 − 8) / 2 = 138 wide: two columns inside 8-pixel padding with an
        // 8-pixel gap.
        float columnWidth = (300.0f - padding * 2.0f - gap) / 2.0f;
        this.cards.clear();
        List<OfflinePlayer> accounts = AccountsPanel.sortedAccounts();
        int i = 0;
        // two cards per row
        while (i < accounts.size()) {
            int column = i % 2;
            int row = i / 2;
            float x = cardX + (float)column * (columnWidth + gap);
            // Rows are 52 apart (a 44-pixel card plus an 8-pixel gap), shifted up by the scroll
            // offset, so account index 3 lands in column 1, row 1, 52 pixels down.
            float y = cardY + (float)row * 52.0f - this.scrollOffset;
            Rect rect = new Rect(x, y, columnWidth, 44.0f);
            // Both 16-pixel buttons sit 6 pixels above the card bottom, at y+22. The pin is at
            // x+94 and the delete at x+116, leaving 6 pixels between them.
            float buttonY = y + 44.0f - 16.0f - 6.0f;
            Rect pinRect = new Rect(x + columnWidth - 16.0f * 2.0f - 12.0f, buttonY, 16.0f, 16.0f);
            Rect deleteRect = new Rect(x + columnWidth - 16.0f - 6.0f, buttonY, 16.0f, 16.0f);
            this.cards.add(new Card(rect, accounts.get(i), pinRect, deleteRect));
            ++i;
        }
    }

    /**
     * updateScroll runs first so the frame uses the eased offset. Hover is tested against the
     * centerX and top arguments.
     */
    public final void render(Matrix4f matrix, float centerX, float top, float scale, float horizontalOffset, long time, float vpScale) {
        this.updateScroll();
        // the panels slide out to opposite sides as the scale drops
        float hideOffset = (1.0f - scale) * -horizontalOffset;
        // At scale 0.5 with horizontalOffset 100, the left panel shifts by −50 and the right by
        // +50. Subtracting hideOffset from the hover point maps it back onto the unshifted
        // rectangles.
        this.renderLeftPanel(matrix, centerX - hideOffset, top, scale, hideOffset, time);
        hideOffset = (1.0f - scale) * horizontalOffset;
        this.renderRightPanel(matrix, centerX - hideOffset, top, scale, hideOffset, vpScale);
    }

    private void renderLeftPanel(Matrix4f matrix, float centerX, float top, float scale, float hideOffset, long time) {
        Rect rect;
        WidgetFactory.createSlider().setIcon(FontHolder.textFont.get()).setText(Lang.translate("Аккаунт")).setWidth(9.5f).setHeight(0.05f).setColor(AccountsPanel.color(16777215, scale * 255.0f)).build().draw(matrix, (rect = this.leftPanelRect).x() + hideOffset, rect.y());
        this.renderNameInput(matrix, hideOffset, scale, time);
        boolean canAdd = !this.nameInput.isBlank();
        // The add button only shows hover while there is text to add, and is drawn at 55% alpha
        // with muted text when there is none.
        this.renderButton(matrix, this.addButtonRect, hideOffset, scale, this.addButtonRect.contains(centerX, top) && canAdd, Lang.translate("Добавить"), canAdd ? 16777215 : 7370888, false, canAdd ? 1.0f : 0.55f);
        this.renderButton(matrix, this.randomNameRect, hideOffset, scale, this.randomNameRect.contains(centerX, top), Lang.translate("Случайный ник"), 12042456, false, 1.0f);
        boolean deleteConfirm = this.isArmed(this.deleteArmed, this.deleteClickTime);
        // While armed, the button stays highlighted and its label changes to the confirmation
        // prompt, reverting on its own once the 2500 ms window passes.
        this.renderButton(matrix, this.deleteAllRect, hideOffset, scale, deleteConfirm || this.deleteAllRect.contains(centerX, top), Lang.translate(deleteConfirm ? "Ещё раз - удалить всё" : "Очистить список"), 16747660, true, 1.0f);
        WidgetFactory.createSlider().setIcon(FontHolder.textFont.get()).setText(Lang.translate("Текущий вход")).setWidth(9.5f).setHeight(0.05f).setColor(AccountsPanel.color(16777215, scale * 255.0f)).build().draw(matrix, (rect = this.loggedInLabelRect).x() + hideOffset, rect.y());
        this.renderLoginStatus(matrix, hideOffset, scale);
    }

    /**
     * The border brightens and the shadow stays when focused. The placeholder is shown in a muted
     * colour when the field is empty.
     */
    private void renderNameInput(Matrix4f matrix, float hideOffset, float scale, long time) {
        Rect rect = this.nameInputRect;
        float x = hideOffset + rect.x();
        float y = rect.y();
        float w = rect.w();
        float h = rect.h();
        AccountsPanel.renderPanel(matrix, x, y, w, h, 4.0f, 658448, scale * 190.0f, this.nameFocused ? 3820122 : 2435638, scale * (this.nameFocused ? 200.0f : 110.0f), scale * 60.0f);
        BitmapFont font = FontHolder.titleFont.get();
        boolean empty = this.nameInput.isEmpty();
        String value = empty ? Lang.translate("Введите ник") : this.nameInput;
        // vertically centred by the rendered text height
        float textY = y + (h - 7.2225f) / 2.0f;
        WidgetFactory.createSlider().setIcon(font).setText(font.trimText(value, 7.5f, w - 24.0f)).setWidth(7.5f).setHeight(0.05f).setColor(AccountsPanel.color(empty ? 7370888 : 16777215, scale * 255.0f)).build().draw(matrix, x + 10.0f, textY);
        // blinking caret
        if (this.nameFocused && time / 500L % 2L == 0L) {
            // The caret sits 1 pixel after the measured width of the typed text, or at the text
            // start when the field is empty.
            float cursorX = x + 10.0f + (empty ? 0.0f : font.getWidth(this.nameInput, 7.5f)) + 1.0f;
            WidgetFactory.createPanel().setSize(new Dimensions(1.0f, 12.0f)).setShape(new CornerRadius(0.5f)).setScale(1.0f).setColor(new Palette(AccountsPanel.withAlpha(16777215, scale * 220.0f))).build().draw(matrix, cursorX, y + (h - 12.0f) / 2.0f);
        }
    }

    /**
     * Accent buttons keep their own text colour on hover, while the others switch to white;
     * alphaMul scales every alpha, including the shadow.
     */
    private void renderButton(Matrix4f matrix, Rect rect, float hideOffset, float scale, boolean hovered, String label, int textColor, boolean accent, float alphaMul) {
        float x = hideOffset + rect.x();
        float y = rect.y();
        float w = rect.w();
        float h = rect.h();
        float a = scale * alphaMul;
        AccountsPanel.renderPanel(matrix, x, y, w, h, 4.0f, accent ? 2757652 : 1316639, a * (hovered ? 200.0f : 150.0f), accent ? 5913146 : 2435638, a * (hovered ? 230.0f : 150.0f), a * 80.0f);
        BitmapFont font = FontHolder.textFont.get();
        String value = font.trimText(label, 7.5f, w - 16.0f);
        float textWidth = font.getWidth(value, 7.5f);
        float textHeight = 7.2225f;
        WidgetFactory.createSlider().setIcon(font).setText(value).setWidth(7.5f).setHeight(0.05f).setColor(AccountsPanel.color(hovered && !accent ? 16777215 : textColor, a * 255.0f)).build().draw(matrix, x + (w - textWidth) / 2.0f, y + (h - textHeight) / 2.0f);
    }

    /**
     * Shows the account from getLastAccount, or a centred placeholder when there is none.
     */
    private void renderLoginStatus(Matrix4f matrix, float hideOffset, float scale) {
        Rect rect = this.loginStatusRect;
        float baseX = hideOffset + rect.x();
        float baseY = rect.y();
        float w = rect.w();
        float h = rect.h();
        OfflinePlayer selected = AccountManager.getLastAccount();
        AccountsPanel.renderPanel(matrix, baseX, baseY, w, h, 4.0f, 1316639, scale * 150.0f, selected != null ? 3532170 : 2435638, scale * (selected != null ? 120.0f : 130.0f), scale * 80.0f);
        BitmapFont titleFont = FontHolder.textFont.get();
        BitmapFont smallFont = FontHolder.titleFont.get();
        if (selected == null) {
            String empty = Lang.translate("Аккаунт не выбран");
            float emptyWidth = smallFont.getWidth(empty, 6.5f);
            WidgetFactory.createSlider().setIcon(smallFont).setText(empty).setWidth(6.5f).setHeight(0.05f).setColor(AccountsPanel.color(7370888, scale * 220.0f)).build().draw(matrix, baseX + (w - emptyWidth) / 2.0f, baseY + (h - 6.5f) / 2.0f);
            return;
        }
        // A 24-pixel avatar is inset 9 pixels, and the text starts at 41 with w − 50 width (100
        // pixels here) so trimmed names stay inside the box.
        float avatarX = baseX + 9.0f;
        float avatarY = baseY + 9.0f;
        TextureRenderer.drawTexturedQuad(matrix, SkinResolver.getSkinTexture(selected.getName()), avatarX, avatarY, 24.0f, scale);
        float texX = baseX + 41.0f;
        float texWidth = w - 50.0f;
        WidgetFactory.createSlider().setIcon(titleFont).setText(titleFont.trimText(selected.getName(), 7.5f, texWidth)).setWidth(7.5f).setHeight(0.05f).setColor(AccountsPanel.color(16777215, scale * 255.0f)).build().draw(matrix, texX, baseY + 12.0f);
        WidgetFactory.createSlider().setIcon(smallFont).setText(smallFont.trimText(AccountsPanel.lastLoginText(selected), 6.0f, texWidth)).setWidth(6.0f).setHeight(0.05f).setColor(AccountsPanel.color(7370888, scale * 235.0f)).build().draw(matrix, texX, baseY + 24.0f);
    }

    /**
     * The count label is right-aligned to the 300-pixel panel edge. With no cards, a centred
     * message is drawn and the method returns before the clip is pushed, so push and pop stay
     * paired.
     */
    private void renderRightPanel(Matrix4f matrix, float centerX, float top, float scale, float hideOffset, float vpScale) {
        BitmapFont smallFont = FontHolder.titleFont.get();
        float panelX = hideOffset + this.rightPanelRect.x();
        WidgetFactory.createSlider().setIcon(FontHolder.textFont.get()).setText(Lang.translate("Список аккаунтов")).setWidth(9.5f).setHeight(0.05f).setColor(AccountsPanel.color(16777215, scale * 255.0f)).build().draw(matrix, panelX, this.rightPanelRect.y());
        int count = AccountManager.getAccounts().size();
        String countText = count + " " + Lang.translate(AccountsPanel.accountWord(count));
        // extra width taken by the letter spacing
        float countWidth = smallFont.getWidth(countText, 6.5f) + 0.16250001f * (float)countText.length();
        WidgetFactory.createSlider().setIcon(smallFont).setText(countText).setWidth(6.5f).setHeight(0.05f).setColor(AccountsPanel.color(7370888, scale * 235.0f)).build().draw(matrix, panelX + 300.0f - countWidth, this.rightPanelRect.y() + 2.0f);
        Rect rect = this.cardListRect;
        float x = hideOffset + rect.x();
        float y = rect.y();
        float w = rect.w();
        float h = rect.h();
        AccountsPanel.renderPanel(matrix, panelX, y, w, h, 6.0f, 921880, scale * 130.0f, 2435638, scale * 120.0f, scale * 70.0f);
        if (this.cards.isEmpty()) {
            String empty = Lang.translate("Список пуст");
            float emptyWidth = smallFont.getWidth(empty, 7.0f);
            WidgetFactory.createSlider().setIcon(smallFont).setText(empty).setWidth(7.0f).setHeight(0.05f).setColor(AccountsPanel.color(7370888, scale * 200.0f)).build().draw(matrix, panelX + (w - emptyWidth) / 2.0f, y + h / 2.0f - 4.0f);
            return;
        }
        // The clip is given in viewport pixels, hence the multiplication by vpScale, and it keeps
        // partly scrolled cards from drawing outside the list.
        ScissorStack.pushClip(x * vpScale, y * vpScale, w * vpScale, h * vpScale);
        Iterator iterator = this.cards.iterator();
        while (iterator.hasNext()) {
            Object card = iterator.next();
            // skip cards scrolled fully out of the list
            if (((Card)card).rect().y() + 44.0f < y || ((Card)card).rect().y() > y + h) continue;
            this.renderCard(matrix, (Card)card, hideOffset, scale, centerX, top);
        }
        ScissorStack.popScissor();
    }

    /**
     * mouseX and mouseY only count as hovering when they also fall inside the list rectangle, so
     * cards scrolled out under the title don't react.
     */
    private void renderCard(Matrix4f matrix, Card card, float hideOffset, float scale, float mouseX, float mouseY) {
        Rect rect = card.rect();
        OfflinePlayer account = card.account();
        float x = hideOffset + rect.x();
        boolean listHovered = this.cardListRect.contains(mouseX, mouseY);
        boolean cardHovered = listHovered && rect.contains(mouseX, mouseY);
        // The active card is the one whose reference equals the last account; it gets the accent
        // fill and the status text in place of its last-login date.
        boolean active = account == AccountManager.getLastAccount();
        AccountsPanel.renderPanel(matrix, x, rect.y(), rect.w(), rect.h(), 4.0f, 1316639, scale * (cardHovered ? 200.0f : 150.0f), active ? 3532170 : 2435638, scale * (active ? 130.0f : cardHovered ? 200.0f : 120.0f), scale * 70.0f);
        TextureRenderer.drawTexturedQuad(matrix, SkinResolver.getSkinTexture(account.getName()), x + 9.0f, rect.y() + 10.0f, 24.0f, scale);
        BitmapFont titleFont = FontHolder.textFont.get();
        BitmapFont smallFont = FontHolder.titleFont.get();
        float textX = x + 41.0f;
        float nameWidth = rect.w() - 41.0f - 8.0f;
        // The status line is narrower than the name line (47 vs 89 pixels for a 138-pixel card),
        // leaving room for the pin and delete buttons on the right.
        float statusWidth = rect.w() - 41.0f - 32.0f - 18.0f;
        WidgetFactory.createSlider().setIcon(titleFont).setText(titleFont.trimText(account.getName(), 7.5f, nameWidth)).setWidth(7.5f).setHeight(0.05f).setColor(AccountsPanel.color(16777215, scale * 255.0f)).build().draw(matrix, textX, rect.y() + 11.0f);
        WidgetFactory.createSlider().setIcon(smallFont).setText(smallFont.trimText(active ? Lang.translate("Активен") : AccountsPanel.lastLoginText(account), 6.0f, statusWidth)).setWidth(6.0f).setHeight(0.05f).setColor(AccountsPanel.color(active ? 3532170 : 7370888, scale * 235.0f)).build().draw(matrix, textX, rect.y() + 23.0f);
        boolean pinHovered = listHovered && card.pin().contains(mouseX, mouseY);
        // The delete button also stays highlighted while this card's delete is armed, which is the
        // cue to click again.
        boolean deleteHovered = listHovered && card.delete().contains(mouseX, mouseY) || this.isArmed(account == this.pendingDelete, this.removeClickTime);
        boolean selected = account.isSelected();
        float pinX = hideOffset + card.pin().x();
        AccountsPanel.renderPanel(matrix, pinX, card.pin().y(), 16.0f, 16.0f, 4.0f, selected ? 4864528 : 1316639, scale * (pinHovered ? 220.0f : 160.0f), selected ? 13934615 : 2435638, scale * (selected ? 180.0f : pinHovered ? 200.0f : 120.0f), 0.0f);
        // "c" is the pin glyph in the icon font
        BitmapFont icon = FontHolder.iconFont.get();
        float iconWidth = icon.getWidth("c", 9.0f);
        WidgetFactory.createSlider().setIcon(icon).setText("c").setWidth(9.0f).setHeight(0.05f).setColor(AccountsPanel.color(selected ? 16766720 : 12042456, scale * 255.0f)).build().draw(matrix, pinX + (16.0f - iconWidth) / 2.0f, card.pin().y() + 3.5f);
        float deleteX = hideOffset + card.delete().x();
        AccountsPanel.renderPanel(matrix, deleteX, card.delete().y(), 16.0f, 16.0f, 4.0f, deleteHovered ? 2757652 : 1316639, scale * (deleteHovered ? 220.0f : 160.0f), deleteHovered ? 5913146 : 2435638, scale * (deleteHovered ? 200.0f : 120.0f), 0.0f);
        // The plus icon is drawn rotated, so it appears as a cross.
        AccountsPanel.renderPlusIcon(matrix, deleteX + 8.0f, card.delete().y() + 8.0f, AccountsPanel.withAlpha(deleteHovered ? 16747660 : 12042456, scale * 255.0f));
    }

    /**
     * The limit is content height minus view height, never negative. With 9 accounts there are 5
     * rows, 5·52 − 8 = 252 against a view of 194 − 16 = 178, so the limit is 74; with 6 accounts
     * it is 0.
     */
    private float maxScroll() {
        int rows = (int)Math.ceil((double)AccountManager.getAccounts().size() / 2.0);
        float contentHeight = (float)rows * 52.0f - 8.0f;
        float viewHeight = this.cardListRect.h() - 8.0f * 2.0f;
        return Math.max(0.0f, contentHeight - viewHeight);
    }

    /**
     * The target is re-bounded first because deletions can shrink maxScroll. The offset then
     * covers 25% of the remaining distance per frame (0 → 13 → 22.75 toward 52) and snaps once it
     * is within 0.1.
     */
    private void updateScroll() {
        this.scrollTarget = class_3532.method_15363(this.scrollTarget, 0.0f, this.maxScroll());
        float delta = this.scrollTarget - this.scrollOffset;
        this.scrollOffset += delta * 0.25f;
        if (Math.abs(delta) < 0.1f) {
            this.scrollOffset = this.scrollTarget;
        }
    }

    /**
     * True only while the condition holds and fewer than 2500 ms have passed since clickTime;
     * otherwise the next click re-arms instead of confirming.
     */
    private boolean isArmed(boolean hovered, long clickTime) {
        return hovered && System.currentTimeMillis() - clickTime < 2500L;
    }

    /**
     * A null or empty clipboard is ignored. Disallowed characters are dropped and the rest
     * appended up to 16 in total, so pasting "ab-c" into "xyz" gives "xyzabc".
     */
    private void appendNameChars(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder(this.nameInput);
        int i = 0;
        while (i < text.length() && builder.length() < 16) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_') {
                builder.append(c);
            }
            ++i;
        }
        this.nameInput = builder.toString();
    }

    // Russian plural form for the account count
    private static String accountWord(int count) {
        // Counts ending in 11–14 take the genitive plural regardless of the last digit: 12 gives
        // "аккаунтов", 21 gives "аккаунт" and 3 gives "аккаунта".
        int lastTwo = count % 100;
        if (lastTwo >= 11 && lastTwo <= 14) {
            return "аккаунтов";
        }
        return switch (count % 10) {
            case 1 -> "аккаунт";
            case 2, 3, 4 -> "аккаунта";
            default -> "аккаунтов";
        };
    }

    /**
     * Compares names case-insensitively and returns the first match, or null when none matches.
     */
    private static @Nullable OfflinePlayer findAccount(String name) {
        for (OfflinePlayer account : AccountManager.getAccounts()) {
            if (!account.getName().equalsIgnoreCase(name)) continue;
            return account;
        }
        return null;
    }

    // selected accounts first, then most recently used, then by name
    private static List<OfflinePlayer> sortedAccounts() {
        // Sorts a new list, so AccountManager's own order is left as is.
        List<OfflinePlayer> list = new ArrayList<>(AccountManager.getAccounts());
        Comparator<OfflinePlayer> byLastSeen = Comparator.comparingLong(OfflinePlayer::getLastSeen);
        // false sorts before true, so negating isSelected puts pinned accounts first.
        list.sort(Comparator.comparing((OfflinePlayer account) -> !account.isSelected()).thenComparing(byLastSeen.reversed())
                .thenComparing(OfflinePlayer::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /**
     * A zero or negative timestamp means the account has never logged in. Otherwise the time is
     * shown as day.month.year hour:minute in the system time zone.
     */
    private static String lastLoginText(OfflinePlayer account) {
        if (account.getLastSeen() <= 0L) {
            return Lang.translate("ещё не входили");
        }
        return DATE_FORMAT.format(Instant.ofEpochMilli(account.getLastSeen()));
    }

    /**
     * Two 1.4 × 7 bars cross at the centre. The transform rotates them 45° about that same point
     * (translate there, rotate, translate back), so the cross stays centred.
     */
    private static void renderPlusIcon(Matrix4f matrix, float centerX, float centerY, int color) {
        float size = 7.0f;
        float thickness = 1.4f;
        Matrix4f transform = new Matrix4f(matrix).translate(centerX, centerY, 0.0f).rotateZ((float)Math.toRadians(45.0)).translate(-centerX, -centerY, 0.0f);
        Palette fill = new Palette(color);
        CornerRadius radius = new CornerRadius(thickness / 2.0f);
        WidgetFactory.createPanel().setSize(new Dimensions(thickness, size)).setShape(radius).setScale(1.0f).setColor(fill).build().draw(transform, centerX - thickness / 2.0f, centerY - size / 2.0f);
        WidgetFactory.createPanel().setSize(new Dimensions(size, thickness)).setShape(radius).setScale(1.0f).setColor(fill).build().draw(transform, centerX - size / 2.0f, centerY - thickness / 2.0f);
    }

    private static void renderPanel(Matrix4f matrix, float x, float y, float w, float h, float radius, int borderRgb, float borderAlphaF, int fillRgb, float fillAlphaF, float shadowAlphaF) {
        // The shadow is skipped for alpha 0.5 or below. Its offset grows with alpha up to 15:
        // alpha 40 gives 7.5, and 80 or more gives 15.
        if (shadowAlphaF > 0.5f) {
            WidgetFactory.createToggle().setShape(new Dimensions(w, h)).setMode(new CornerRadius(radius)).setOffset(15.0f * Math.min(1.0f, shadowAlphaF / 80.0f)).setAlpha(1.0f).setAnchor(new Palette(AccountsPanel.withAlpha(395280, shadowAlphaF))).build().draw(matrix, x, y);
        }
        // The border layer is drawn before the fill, so the fill is painted over it.
        WidgetFactory.createPanel().setSize(new Dimensions(w, h)).setShape(new CornerRadius(radius)).setScale(1.15f).setColor(new Palette(AccountsPanel.withAlpha(borderRgb, borderAlphaF))).build().draw(matrix, x, y);
        WidgetFactory.createButton().withAnchor(new Dimensions(w, h)).withShape(new CornerRadius(radius)).withAlpha(1.0f).withScaleRange(0.8f, 0.8f).withPattern(new Palette(AccountsPanel.withAlpha(fillRgb, fillAlphaF))).build().draw(matrix, x, y);
    }

    private static Color color(int rgb, float alpha) {
        return new Color(AccountsPanel.withAlpha(rgb, alpha), true);
    }

    /**
     * Keeps the low 24 colour bits and truncates the float alpha to an int, passed through
     * method_15340 with 0 and 255, then puts it in the top byte: 127.9 becomes 0x7F.
     */
    private static int withAlpha(int rgb, float alphaF) {
        return rgb & 0xFFFFFF | class_3532.method_15340((int)alphaF, 0, 255) << 24;
    }

    static {
        VOWELS = new char[]{'a', 'e', 'i', 'o', 'u'};
        CONSONANTS = new char[]{'b', 'c', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'p', 'r', 's', 't', 'v', 'w', 'x', 'y', 'z'};
        // One generator is shared by every panel instance for random names.
        RANDOM = new Random();
        EMPTY_RECT = new Rect(0.0f, 0.0f, 0.0f, 0.0f);
        DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());
    }

    /**
     * Holds one account and the card, pin and delete rectangles computed for it in layout, all
     * without the slide offset.
     */
    private record Card(Rect rect, OfflinePlayer account, Rect pin, Rect delete) {
    }

    private record Rect(float x, float y, float w, float h) {

        /**
         * Edges count as inside, so a point on a shared border hits both rectangles, and the first
         * one tested wins.
         */
        public final boolean contains(float mouseX, float mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.w && mouseY >= this.y && mouseY <= this.y + this.h;
        }
    }
}
