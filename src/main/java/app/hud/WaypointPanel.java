/*
 * Draws and drives a small waypoint editor inside one card of the host ClickGuiScreen. The card
 * has a name field with a blinking caret, a square add button, a scrolled list of rows and a timed
 * status line; each row shows a colored dot, the name, rounded coordinates with a dimension label,
 * and a delete button. render and onMouseClicked each recompute the same layout from guiScale, so
 * their geometry must change together. Keys and typed characters edit inputText. Submitting, or
 * clicking a row, changes the static Waypoints store or the input and sets statusMessage and
 * statusTime, which render shows for four seconds. render also writes the scroll limit into
 * host.cardScroll.
 */
package app.hud;

import static app.hud.ClickGuiScreen.guiScale;

import java.util.ArrayList;
import java.util.List;

import app.hud.Render.Render2D;
import net.minecraft.class_11905;

/** Compact waypoint manager rendered inside one card. */
public final class WaypointPanel implements ClientAccess {
    /**
     * Layout sizes are in unscaled units and are always multiplied by guiScale before use.
     */
    private static final float FIELD_HEIGHT = 18f;
    /**
     * Rows advance by ROW_HEIGHT + 4, so each row plus its gap takes 30 units.
     */
    private static final float ROW_HEIGHT = 26f;
    private static final float SMALL_GAP = 4f;

    /**
     * Shared by every panel and filled by the first successful getWaypointModule lookup. A null
     * lookup result is tried again on the next call.
     */
    private static Waypoints cachedModule;

    private final ClickGuiScreen host;

    /**
     * Grows only through onCharTyped, which caps it at 24 characters. It can also be cleared, or
     * replaced by a clicked row's name.
     */
    private String inputText = "";
    private boolean editing;
    private String statusMessage = "";
    /**
     * Time in epoch milliseconds of the last status change; render compares it with the current
     * time.
     */
    private long statusTime;

    public WaypointPanel(ClickGuiScreen host) {
        this.host = host;
    }

    public boolean isEditing() {
        return editing;
    }

    public void stopEditing() {
        editing = false;
    }

    /** Draws the name field, the add button and the scrollable waypoint list. */
    public void render(float innerX, float innerY, float innerWidth, float innerHeight, float fade, WrappingTextRenderer plainText, WrappingTextRenderer styledText) {
        // The field leaves room for the square add button, FIELD_HEIGHT on a side, plus a 5-unit
        // gap. With guiScale 1 and innerWidth 200: width 188, fieldW = 188 - 18 - 5 = 165.
        float left = innerX + 6 * guiScale;
        float width = innerWidth - 12 * guiScale;
        float plusSize = FIELD_HEIGHT * guiScale;
        float fieldW = width - plusSize - 5 * guiScale;
        float top = innerY + 6 * guiScale;

        boolean fieldHover = hud.MathUtil.pointInRect((float) host.mouseX, (float) host.mouseY, left, top, fieldW, FIELD_HEIGHT * guiScale);
        // The field animation runs forwards while the field is hovered or being edited. The edit
        // animation runs only while editing, and it drives the outline's alpha.
        host.chipAnim("wp:field").setDirection(fieldHover || editing ? Direction.FORWARDS : Direction.BACKWARDS);
        host.chipAnim("wp:edit").setDirection(editing ? Direction.FORWARDS : Direction.BACKWARDS);
        float fieldPop = (float) host.chipAnim("wp:field").getValue();
        float editPop = (float) host.chipAnim("wp:edit").getValue();
        Render2D.drawLine(left, top, fieldW, FIELD_HEIGHT * guiScale,
                ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.15f * fade), ColorUtils.grayWithAlphaFraction(25, 0.3f * fade), fieldPop), 5 * guiScale);
        Render2D.drawRectOutline(left, top, fieldW, FIELD_HEIGHT * guiScale, 0.5f * guiScale, ColorUtils.withAlpha(ColorUtils.getAccentColor(), fade * editPop), 5 * guiScale);

        boolean emptyPlaceholder = inputText.isEmpty() && !editing;
        // The placeholder appears only when the field is empty and not being edited. The caret
        // shows when millis / 500 is even: 1200 ms gives 2, so the caret shows; 1700 ms gives 3,
        // so it is hidden.
        String visible = emptyPlaceholder
                ? Lang.translate("Имя метки")
                : (inputText + (editing && (System.currentTimeMillis() / 500) % 2 == 0 ? "|" : ""));
        styledText.drawStyledText(visible, left + 6 * guiScale, ClickGuiScreen.textY(top, FIELD_HEIGHT * guiScale, 6.5f * guiScale),
                fieldW - 10 * guiScale, ColorUtils.grayWithAlphaFraction(255, fade * (emptyPlaceholder ? 0.45f : 0.9f)), 6.5f * guiScale);

        float plusX = left + fieldW + 5 * guiScale;
        boolean plusHover = hud.MathUtil.pointInRect((float) host.mouseX, (float) host.mouseY, plusX, top, plusSize, FIELD_HEIGHT * guiScale);
        host.chipAnim("wp:add").setDirection(plusHover ? Direction.FORWARDS : Direction.BACKWARDS);
        float plusPop = (float) host.chipAnim("wp:add").getValue();
        Render2D.drawLine(plusX, top, plusSize, FIELD_HEIGHT * guiScale,
                ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.2f * fade), ColorUtils.withAlpha(ColorUtils.getAccentColor(), 0.45f * fade), plusPop), 5 * guiScale);
        Render2D.drawRectOutline(plusX, top, plusSize, FIELD_HEIGHT * guiScale, 0.5f * guiScale,
                ColorUtils.withAlpha(ColorUtils.getAccentColor(), fade * plusPop), 5 * guiScale);
        plainText.drawPlainText("+", plusX + plusSize / 2f, ClickGuiScreen.textY(top, FIELD_HEIGHT * guiScale, 8 * guiScale),
                8 * guiScale, ColorUtils.grayWithAlphaFraction(255, fade * (0.75f + 0.25f * plusPop)));

        // SMALL_GAP * 1.5 puts the list 6 units below the field, which matches listY in
        // onMouseClicked. The list height leaves 16 units at the bottom for the status line.
        float listTop = top + FIELD_HEIGHT * guiScale + SMALL_GAP * 1.5f * guiScale;
        float listHeight = innerHeight - (listTop - innerY) - 16 * guiScale;
        // Clips the rows to the list area until clearScissor below.
        ScissorStack.pushScissor(left, listTop, width, listHeight, 2.0F);

        float rowY = listTop - host.scrollY;
        // Iterates over a copied list, so the loop walks a fixed sequence even if the store
        // changes.
        List<Waypoints.Waypoint> waypoints = new ArrayList<>(Waypoints.getWaypoints());
        for (Waypoints.Waypoint waypoint : waypoints) {
            // Only rows that overlap the visible band are drawn. Every row still advances rowY, so
            // the content height counts all rows.
            if (rowY + ROW_HEIGHT * guiScale >= listTop && rowY <= listTop + listHeight) {
                boolean rowHover = hud.MathUtil.pointInRect((float) host.mouseX, (float) host.mouseY, left, rowY, width, ROW_HEIGHT * guiScale);
                // Hover animation keys are built from the waypoint name.
                host.chipAnim("wp:row:" + waypoint.name).setDirection(rowHover ? Direction.FORWARDS : Direction.BACKWARDS);
                float rowPop = (float) host.chipAnim("wp:row:" + waypoint.name).getValue();
                Render2D.drawLine(left, rowY, width, ROW_HEIGHT * guiScale,
                        ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.15f * fade), ColorUtils.grayWithAlphaFraction(25, 0.3f * fade), rowPop), 5 * guiScale);

                float dotSize = 5 * guiScale;
                // OR-ing with 0xFF000000 makes the stored RGB opaque before fade scales it. A
                // radius of half the size turns the square into a circle.
                Render2D.drawLine(left + 6 * guiScale, rowY + (ROW_HEIGHT * guiScale - dotSize) / 2f, dotSize, dotSize,
                        ColorUtils.withAlpha(0xFF000000 | waypoint.color, fade), dotSize / 2f);

                float deleteSize = 12 * guiScale;
                // The delete button sits 6 units inside the row's right edge, and the text ends 5
                // units before it. With guiScale 1, left 10 and width 188: deleteX = 180, textX =
                // 25, textW = 150.
                float deleteX = left + width - 6 * guiScale - deleteSize;
                float textX = left + 15 * guiScale;
                float textW = deleteX - textX - 5 * guiScale;
                float contentY = rowY + 4 * guiScale;
                plainText.drawStyledText(waypoint.name, textX, ClickGuiScreen.textY(contentY, 9 * guiScale, 6.5f * guiScale),
                        textW, ColorUtils.grayWithAlphaFraction(255, fade * (0.82f + 0.18f * rowPop)), 6.5f * guiScale);
                styledText.drawStyledText(Math.round(waypoint.x) + " " + Math.round(waypoint.y) + " " + Math.round(waypoint.z)
                                + "  " + waypoint.getDimensionLabel(), textX, ClickGuiScreen.textY(contentY + 9 * guiScale, 9 * guiScale, 5.5f * guiScale),
                        textW, ColorUtils.grayWithAlphaFraction(255, fade * 0.5f), 5.5f * guiScale);

                boolean xHover = hud.MathUtil.pointInRect((float) host.mouseX, (float) host.mouseY, deleteX, rowY + (ROW_HEIGHT * guiScale - deleteSize) / 2f, deleteSize, deleteSize);
                host.chipAnim("wp:del:" + waypoint.name).setDirection(xHover ? Direction.FORWARDS : Direction.BACKWARDS);
                float xPop = (float) host.chipAnim("wp:del:" + waypoint.name).getValue();
                Render2D.drawLine(deleteX, rowY + (ROW_HEIGHT * guiScale - deleteSize) / 2f, deleteSize, deleteSize,
                        ColorUtils.blendArgb(ColorUtils.grayWithAlphaFraction(0, 0.2f * fade), ColorUtils.fromRgbAlpha(0xFF, 0x46, 0x46, 0.5f * fade), xPop), 3 * guiScale);
                styledText.drawPlainText("x", deleteX + deleteSize / 2f, ClickGuiScreen.textY(rowY + (ROW_HEIGHT * guiScale - deleteSize) / 2f, deleteSize, 6 * guiScale),
                        6 * guiScale, ColorUtils.grayWithAlphaFraction(255, fade * (0.6f + 0.4f * xPop)));
            }
            // Adds the 4-unit gap after every row, visible or not.
            rowY += (ROW_HEIGHT + 4) * guiScale;
        }

        if (waypoints.isEmpty()) {
            plainText.drawPlainText(Lang.translate("Меток пока нет"), left + width / 2f,
                    ClickGuiScreen.textY(listTop, listHeight, 6.5f * guiScale), 6.5f * guiScale, ColorUtils.grayWithAlphaFraction(255, fade * 0.55f));
        }
        ScissorStack.clearScissor();

        // Adding scrollY back gives the unscrolled height of all rows. For example, 5 rows at
        // guiScale 1 give 150; with a list height of 100, cardScroll becomes 50. The result never
        // goes below 0.
        float contentHeight = rowY + host.scrollY - listTop;
        host.cardScroll = Math.max(0, contentHeight - listHeight);

        // The status line shows only for 4000 ms after statusTime.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() - statusTime < 4000) {
            styledText.drawStyledText(statusMessage, left,
                    ClickGuiScreen.textY(innerY + innerHeight - 16 * guiScale, 10 * guiScale, 6 * guiScale),
                    width, ColorUtils.withAlpha(ColorUtils.getAccentColor(), fade * 0.85f), 6 * guiScale);
        }
    }

    /** Handles keys for the name field; the key is always consumed. */
    public boolean onKeyPressed(int keyCode) {
        // Codes 257 and 335 submit the label. Code 256 ends editing with a cancel sound. Code 259
        // drops the last character when one exists. Every key returns true, so the caller treats
        // it as handled.
        if (keyCode == 257 || keyCode == 335) {
            submitLabel();
        } else if (keyCode == 256) {
            editing = false;
            SoundPlayer.playCancel();
        } else if (keyCode == 259 && !inputText.isEmpty()) {
            inputText = inputText.substring(0, inputText.length() - 1);
            SoundPlayer.playDelete();
        }
        return true;
    }

    public boolean onCharTyped(class_11905 typedChar) {
        // A character is appended only when method_74227 is true and the text is shorter than 24
        // characters.
        if (typedChar.method_74227() && inputText.length() < 24) {
            inputText += typedChar.method_74226();
            SoundPlayer.playType();
        }
        return true;
    }

    public static Waypoints getWaypointModule() {
        // Returns null, and caches nothing, while the client or its module manager is absent.
        if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
        if (cachedModule == null) {
            cachedModule = Client.instance.getModuleManager().getModule(Waypoints.class);
        }
        return cachedModule;
    }

    private void submitLabel() {
        // The name is trimmed first, so a name of only spaces counts as empty and gives an error
        // status.
        String name = inputText.trim();
        if (name.isEmpty()) {
            statusMessage = Lang.translate("Введите имя метки");
            statusTime = System.currentTimeMillis();
            SoundPlayer.playError();
            return;
        }
        // Adding is refused while client.field_1724 is null, because its method_73189 supplies the
        // new waypoint's position.
        if (client.field_1724 == null) {
            statusMessage = Lang.translate("Метку ставят в мире");
            statusTime = System.currentTimeMillis();
            SoundPlayer.playError();
            return;
        }
        Waypoints waypointModule = getWaypointModule();
        // Falls back to 0x78C8FF when the module cannot be found.
        int color = waypointModule == null ? 0x78C8FF : waypointModule.getDefaultColorRgb();
        Waypoints.addWaypoint(name, client.field_1724.method_73189(), color);
        statusMessage = Lang.translate("Метка поставлена: ") + name;
        statusTime = System.currentTimeMillis();
        // A successful add clears the input and ends editing, so the next render shows the
        // placeholder.
        inputText = "";
        editing = false;
        SoundPlayer.playSuccess();
    }

    public boolean onMouseClicked(float cardX, float cardY, float cardWidth, float cardHeight, float mouseX, float mouseY, int mouseButton) {
        // Rebuilds render's layout from the card bounds; these offsets must stay equal to those in
        // render.
        float fieldX = cardX + 6 * guiScale;
        float fieldW = cardWidth - 12 * guiScale;
        float plusSize = FIELD_HEIGHT * guiScale;
        float inputW = fieldW - plusSize - 5 * guiScale;
        float fieldY = cardY + 6 * guiScale;

        if (hud.MathUtil.pointInRect(mouseX, mouseY, fieldX, fieldY, inputW, FIELD_HEIGHT * guiScale)) {
            // Inside the field, button 1 clears the text and button 0 starts editing. Any button
            // is consumed here.
            if (mouseButton == 1) {
                inputText = "";
                SoundPlayer.playClear();
            } else if (mouseButton == 0) {
                editing = true;
                SoundPlayer.playFocus();
            }
            return true;
        }
        // Any click outside the field ends editing before the other checks run.
        editing = false;

        float plusX = fieldX + inputW + 5 * guiScale;
        if (mouseButton == 0 && hud.MathUtil.pointInRect(mouseX, mouseY, plusX, fieldY, plusSize, FIELD_HEIGHT * guiScale)) {
            submitLabel();
            return true;
        }

        // 6 units below the field, the same offset render gets from SMALL_GAP * 1.5.
        float listY = fieldY + FIELD_HEIGHT * guiScale + 6 * guiScale;
        // Clicks outside the list area are still reported as consumed.
        if (!hud.MathUtil.pointInRect(mouseX, mouseY, fieldX, listY, fieldW, cardHeight - (listY - cardY) - 16 * guiScale)) {
            return true;
        }

        float itemY = listY - host.scrollY;
        // Walks the rows from the scrolled top, and the first row under the pointer wins. A left
        // click on its delete box removes the waypoint and sets a status. A left click elsewhere
        // on the row copies the name into the field. Other buttons are only consumed.
        for (Waypoints.Waypoint waypoint : new ArrayList<>(Waypoints.getWaypoints())) {
            if (hud.MathUtil.pointInRect(mouseX, mouseY, fieldX, itemY, fieldW, ROW_HEIGHT * guiScale)) {
                float deleteSize = 12 * guiScale;
                float deleteX = fieldX + fieldW - 6 * guiScale - deleteSize;
                if (mouseButton == 0 && hud.MathUtil.pointInRect(mouseX, mouseY, deleteX, itemY + (ROW_HEIGHT * guiScale - deleteSize) / 2f, deleteSize, deleteSize)) {
                    Waypoints.removeWaypoint(waypoint);
                    statusMessage = Lang.translate("Метка удалена: ") + waypoint.name;
                    statusTime = System.currentTimeMillis();
                    SoundPlayer.playError();
                } else if (mouseButton == 0) {
                    inputText = waypoint.name;
                    SoundPlayer.playOpen(true);
                }
                return true;
            }
            // Same 30-unit step that render uses, so hit rows line up with drawn rows.
            itemY += (ROW_HEIGHT + 4) * guiScale;
        }
        return true;
    }
}
