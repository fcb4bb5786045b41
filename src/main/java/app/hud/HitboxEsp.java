/*
 * Collects, once per tick, the entities that pass the range, type and line-of-sight filters into
 * an identity set, then on each render pass draws a translucent filled box and a line outline
 * around each collected one, placed between its previous and current position by the partial tick.
 * The tick handler fills the set and records the world it was built in, and the render handler
 * draws only while that world is still the current one, otherwise dropping the set for that frame.
 * Colour comes from one of three modes (theme accent, picked colour, time-cycling hue), with
 * separate alpha values for lines and fill. A single six-float array holds one box at a time, so
 * each box is computed right before it is drawn. reset and onDisable empty the set and forget the
 * world.
 */
package app.hud;

import java.awt.Color;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public final class HitboxEsp
extends Module
implements TickHandler,
Disableable,
RenderListener,
KeyListener {
    /**
     * Membership is by reference, not equals, so entities that compare equal are still tracked
     * separately; the set is rebuilt from scratch on every tick.
     */
    private final Set<class_1297> targets = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * getColor and isCustomMode compare this value against these labels case-insensitively, and
     * also against the English words, so renaming an option here needs matching changes in both
     * methods.
     */
    private final SelectorWidget modeSetting = new SelectorWidget().withDisplayName("\u0420\u0435\u0436\u0438\u043c \u0446\u0432\u0435\u0442\u0430").setValueChained("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0439").setOptions("\u0422\u0435\u043c\u0430", "\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0439", "\u0420\u0430\u0434\u0443\u0433\u0430");
    /**
     * Shown only while the custom mode is selected; its default colour is also the fallback
     * getColor uses when the picker returns null.
     */
    private final ColorSetting colorSetting = new ColorSetting(){

        @Override
        public final boolean isEnabled() {
            return HitboxEsp.this.isCustomMode();
        }
    }.withDisplayName("\u0426\u0432\u0435\u0442 \u0445\u0438\u0442\u0431\u043e\u043a\u0441\u0430").withColor(new Color(0, 185, 255));
    private final BooleanSetting livingOnlySetting = new BooleanSetting().withDisplayName("\u0422\u043e\u043b\u044c\u043a\u043e \u0436\u0438\u0432\u044b\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0430").withToggled(true);
    /**
     * World the target set was built in; onRender compares it by reference with the current world
     * to throw away targets left over after a world change.
     */
    private class_1937 lastWorld;
    /**
     * Distance limit from the camera; onTick compares it squared, so the default 64 becomes a
     * limit of 4096.
     */
    private final FloatSetting radiusSetting = new FloatSetting().withDisplayName("\u0420\u0430\u0434\u0438\u0443\u0441").withValue(64.0f).withMin(8.0f).withMax(256.0f).withStep(8.0f);
    private final FloatSetting lineWidthSetting = new FloatSetting().withDisplayName("\u0422\u043e\u043b\u0449\u0438\u043d\u0430 \u043b\u0438\u043d\u0438\u0438").withValue(2.0f).withMin(0.5f).withMax(5.0f).withStep(0.5f);
    /**
     * Alpha for the outline; onRender clamps it to 0..255 again before shifting it into the top
     * byte of the colour.
     */
    private final FloatSetting opacitySetting = new FloatSetting().withDisplayName("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c").withValue(255.0f).withMin(25.0f).withMax(255.0f).withStep(5.0f);
    private final BooleanSetting fillSetting = new BooleanSetting().withDisplayName("\u0417\u0430\u043b\u0438\u0432\u043a\u0430").withToggled(true);
    /**
     * Only enabled while fill is on; the default 45 gives a mostly transparent fill under a fully
     * opaque outline.
     */
    private final FloatSetting fillOpacitySetting = new FloatSetting(){

        @Override
        public final boolean isEnabled() {
            return HitboxEsp.this.fillSetting.isToggled();
        }
    }.withDisplayName("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c \u0437\u0430\u043b\u0438\u0432\u043a\u0438").withValue(45.0f).withMin(5.0f).withMax(200.0f).withStep(5.0f);
    /**
     * Scratch box as minX, minY, minZ, maxX, maxY, maxZ, written by updateBoundingBox and read by
     * drawFilledBox and drawOutline; reusing it avoids a per-entity allocation but means each box
     * must be drawn before the next update.
     */
    private final float[] boxBounds = new float[6];

    public HitboxEsp() {
        super(new ModuleInfo("HitboxColor", ModuleCategory.RENDER, "\u0412\u044b\u0434\u0435\u043b\u044f\u0435\u0442 \u0445\u0438\u0442\u0431\u043e\u043a\u0441\u044b \u0431\u043b\u0438\u0436\u0430\u0439\u0448\u0438\u0445 \u0441\u0443\u0449\u043d\u043e\u0441\u0442\u0435\u0439 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u043c \u0446\u0432\u0435\u0442\u043e\u043c."));
        this.addSettings(this.modeSetting, this.colorSetting, this.livingOnlySetting, this.radiusSetting, this.lineWidthSetting, this.opacitySetting, this.fillSetting, this.fillOpacitySetting);
    }

    public final void reset() {
        this.targets.clear();
        this.lastWorld = null;
    }

    /**
     * Emits the four corners in the order given, all with one colour, so the caller's argument
     * order decides the winding of the face.
     */
    private static void addQuad(class_4588 buffer, class_4587.class_4665 entry, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, int color) {
        buffer.method_56824(entry, x1, y1, z1).method_39415(color);
        buffer.method_56824(entry, x2, y2, z2).method_39415(color);
        buffer.method_56824(entry, x3, y3, z3).method_39415(color);
        buffer.method_56824(entry, x4, y4, z4).method_39415(color);
    }

    // Ray-casts from the camera to the entity's center; visible if no block is hit before it.
    private boolean isVisible(class_1297 entity, class_243 cameraPos) {
        class_243 entityCenter = entity.method_5829().method_1005();
        class_3959 ctx = new class_3959(cameraPos, entityCenter, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, client.field_1724);
        class_3965 result = client.field_1687.method_17742(ctx);
        // Visible when the ray hits nothing, or when the hit lies at least as far from the camera
        // as the centre (squared distances compared); a block hit at 5 against a centre at 3 gives
        // 25 >= 9, so the block is behind the entity and it still counts.
        return result.method_17783() == class_239.class_240.field_1333 || result.method_17784().method_1025(cameraPos) >= entityCenter.method_1025(cameraPos);
    }

    private Color getColor() {
        // A null value becomes empty, which matches neither branch below and falls through to the
        // picked colour.
        String mode = this.modeSetting.getValue() == null ? "" : this.modeSetting.getValue().trim();
        if ("\u0420\u0430\u0434\u0443\u0433\u0430".equalsIgnoreCase(mode) || "Rainbow".equalsIgnoreCase(mode)) {
            // Hue repeats every 5500 ms; 2750 ms into a cycle gives hue 0.5, with fixed saturation
            // 0.82 and full brightness.
            return Color.getHSBColor((float)(System.currentTimeMillis() % 5500L) / 5500.0f, 0.82f, 1.0f);
        }
        if ("\u0422\u0435\u043c\u0430".equalsIgnoreCase(mode) || "Theme".equalsIgnoreCase(mode)) {
            return Client.instance.getThemeManager().getCurrentTheme().getAccentColor();
        }
        Color picked = this.colorSetting.getColor();
        return picked == null ? new Color(0, 185, 255) : picked;
    }

    /**
     * Builds an axis-aligned box centred on the interpolated x and z with half of method_17681 on
     * each side, and reaching from the interpolated y up by method_17682; a width of 0.6 at x 10.0
     * gives 9.7 to 10.3.
     */
    private void updateBoundingBox(class_1297 entity, float partialTicks) {
        double prevX = entity.field_6038;
        double prevY = entity.field_5971;
        double prevZ = entity.field_5989;
        double curX = entity.method_23317();
        double curY = entity.method_23318();
        double curZ = entity.method_23321();
        // Placing the box between the previous and current tick positions by partialTicks keeps it
        // moving smoothly between ticks instead of jumping once per tick.
        double interpX = class_3532.method_16436(partialTicks, prevX, curX);
        double interpY = class_3532.method_16436(partialTicks, prevY, curY);
        double interpZ = class_3532.method_16436(partialTicks, prevZ, curZ);
        double halfWidth = entity.method_17681() / 2.0;
        this.boxBounds[0] = (float)(interpX - halfWidth);
        this.boxBounds[1] = (float)interpY;
        this.boxBounds[2] = (float)(interpZ - halfWidth);
        this.boxBounds[3] = (float)(interpX + halfWidth);
        this.boxBounds[4] = (float)(interpY + entity.method_17682());
        this.boxBounds[5] = (float)(interpZ + halfWidth);
    }

    /**
     * Six faces in order: bottom, top, the two constant-z sides, then the two constant-x sides.
     */
    private static void drawFilledBox(class_4588 buffer, class_4587.class_4665 entry, float[] bounds, int color) {
        float x1 = bounds[0];
        float y1 = bounds[1];
        float z1 = bounds[2];
        float x2 = bounds[3];
        float y2 = bounds[4];
        float z2 = bounds[5];
        HitboxEsp.addQuad(buffer, entry, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, color);
        HitboxEsp.addQuad(buffer, entry, x1, y2, z1, x2, y2, z1, x2, y2, z2, x1, y2, z2, color);
        HitboxEsp.addQuad(buffer, entry, x1, y1, z1, x2, y1, z1, x2, y2, z1, x1, y2, z1, color);
        HitboxEsp.addQuad(buffer, entry, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, color);
        HitboxEsp.addQuad(buffer, entry, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, color);
        HitboxEsp.addQuad(buffer, entry, x2, y1, z1, x2, y1, z2, x2, y2, z2, x2, y2, z1, color);
    }

    private void drawLine(class_4588 buffer, class_4587.class_4665 entry, float x1, float y1, float z1, float x2, float y2, float z2, int color, float lineWidth) {
        DebugShapeRenderer.getInstance().emitLineComponents(entry, buffer, x1, y1, z1, x2, y2, z2, color, color, lineWidth);
    }

    /**
     * Twelve edges: four around the bottom face, four around the top face, then the four
     * verticals.
     */
    private void drawOutline(class_4588 buffer, class_4587.class_4665 entry, float[] bounds, int color, float lineWidth) {
        float x1 = bounds[0];
        float y1 = bounds[1];
        float z1 = bounds[2];
        float x2 = bounds[3];
        float y2 = bounds[4];
        float z2 = bounds[5];
        this.drawLine(buffer, entry, x1, y1, z1, x2, y1, z1, color, lineWidth);
        this.drawLine(buffer, entry, x2, y1, z1, x2, y1, z2, color, lineWidth);
        this.drawLine(buffer, entry, x2, y1, z2, x1, y1, z2, color, lineWidth);
        this.drawLine(buffer, entry, x1, y1, z2, x1, y1, z1, color, lineWidth);
        this.drawLine(buffer, entry, x1, y2, z1, x2, y2, z1, color, lineWidth);
        this.drawLine(buffer, entry, x2, y2, z1, x2, y2, z2, color, lineWidth);
        this.drawLine(buffer, entry, x2, y2, z2, x1, y2, z2, color, lineWidth);
        this.drawLine(buffer, entry, x1, y2, z2, x1, y2, z1, color, lineWidth);
        this.drawLine(buffer, entry, x1, y1, z1, x1, y2, z1, color, lineWidth);
        this.drawLine(buffer, entry, x2, y1, z1, x2, y2, z1, color, lineWidth);
        this.drawLine(buffer, entry, x2, y1, z2, x2, y2, z2, color, lineWidth);
        this.drawLine(buffer, entry, x1, y1, z2, x1, y2, z2, color, lineWidth);
    }

    /**
     * A null mode yields false, which keeps the colour picker hidden.
     */
    private boolean isCustomMode() {
        String mode = this.modeSetting.getValue();
        return mode != null && ("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c\u0441\u043a\u0438\u0439".equalsIgnoreCase(mode) || "Custom".equalsIgnoreCase(mode));
    }

    @Override
    public final void onTick(TickEvent event) {
        // Clearing first leaves the set empty whenever the world or player is missing, so onRender
        // then returns at once.
        this.targets.clear();
        // Recorded before the null check, so it may be null after this tick.
        HitboxEsp.this.lastWorld = HitboxEsp.this.client.field_1687;
        if (HitboxEsp.this.client.field_1687 == null || HitboxEsp.this.client.field_1724 == null) {
            return;
        }
        class_243 cameraPos = HitboxEsp.this.client.field_1773.method_19418().method_71156();
        float radius = this.radiusSetting.getValue();
        boolean livingOnly = this.livingOnlySetting.isToggled();
        DebugShapeRenderer filter = DebugShapeRenderer.getInstance();
        for (class_1297 entity : EntityTracker.getEntities()) {
            // Skips the player itself, non-living entities when livingOnly is on, entities for
            // which method_5767 or method_6059(field_5905) is true, those beyond the radius, and
            // those the renderer filter rejects; the ray cast comes last in the short-circuit
            // chain, so it runs only for entities that passed every other check.
            if (entity == HitboxEsp.this.client.field_1724 || livingOnly && !(entity instanceof class_1309) || entity.method_5767() || entity instanceof class_1309 && ((class_1309)entity).method_6059(class_1294.field_5905) || entity.method_5707(cameraPos) > radius * radius || !filter.isEntityVisible(entity) || !HitboxEsp.this.isVisible(entity, cameraPos)) continue;
            this.targets.add(entity);
        }
    }

    @Override
    public final void onRender(RenderContextEvent event) {
        // Nothing to draw without a world, a player or any collected target.
        if (HitboxEsp.this.client.field_1687 == null || HitboxEsp.this.client.field_1724 == null || this.targets.isEmpty()) {
            return;
        }
        // The world changed between the tick and this frame, so the targets belong to the old
        // world; they are dropped and this frame draws nothing.
        if (HitboxEsp.this.lastWorld != HitboxEsp.this.client.field_1687) {
            this.targets.clear();
            HitboxEsp.this.lastWorld = null;
            return;
        }
        class_243 camPos = HitboxEsp.this.client.field_1773.method_19418().method_71156();
        class_4587 matrices = event.getMatrixStack();
        float partial = event.getTickCounter().method_60637(false);
        Color color = this.getColor();
        // The float setting is truncated to int and clamped, then the next line replaces the
        // colour's alpha byte: RGB 0x00B9FF with opacity 255 gives 0xFF00B9FF.
        int opacity = class_3532.method_15340((int)this.opacitySetting.getValue(), 0, 255);
        int lineColor = color.getRGB() & 0xFFFFFF | opacity << 24;
        // Paired with the pop at the end; every path after this point reaches that pop, so the
        // stack stays balanced.
        matrices.method_22903();
        // Boxes are built in world coordinates, so shifting by the negative camera position makes
        // them draw relative to the camera.
        matrices.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        class_4587.class_4665 entry = matrices.method_23760();
        if (this.fillSetting.isToggled()) {
            int alpha = class_3532.method_15340((int)this.fillOpacitySetting.getValue(), 0, 255);
            // Keeps the line colour's RGB but swaps in the fill alpha; 45 becomes 0x2D in the top
            // byte.
            int fillColor = lineColor & 0xFFFFFF | alpha << 24;
            class_1921 fillLayer = RenderTypes.getGlowType(false);
            class_4588 fillBuffer = VertexBuffers.getBuffer(fillLayer);
            for (class_1297 entity : this.targets) {
                // Skips targets removed or moved to another world since the tick that collected
                // them.
                if (entity.method_31481() || entity.method_73183() != HitboxEsp.this.client.field_1687) continue;
                this.updateBoundingBox(entity, partial);
                HitboxEsp.drawFilledBox(fillBuffer, entry, this.boxBounds, fillColor);
            }
            // The fill layer is flushed before the outline layer is filled, so outlines are drawn
            // over the fill.
            VertexBuffers.draw(fillLayer);
        }
        class_1921 outlineLayer = RenderTypes.getFlatType(false);
        class_4588 outlineBuffer = VertexBuffers.getBuffer(outlineLayer);
        float lineWidth = this.lineWidthSetting.getValue();
        for (class_1297 entity : this.targets) {
            if (entity.method_31481() || entity.method_73183() != HitboxEsp.this.client.field_1687) continue;
            this.updateBoundingBox(entity, partial);
            this.drawOutline(outlineBuffer, entry, this.boxBounds, lineColor, lineWidth);
        }
        VertexBuffers.draw(outlineLayer);
        matrices.method_22909();
    }

    @Override
    public final void onDisable() {
        // Same effect as reset, so no stale targets or world survive a disable.
        this.targets.clear();
        HitboxEsp.this.lastWorld = null;
    }
}
