/*
 * Draws a cone-shaped hat above players each frame. onRender first filters players by the toggles,
 * a visibility check and a frustum test. It collects one Hat per player, with a camera-relative
 * position, into a reused list. All cones are then drawn in one triangle batch, and the rims
 * optionally in one line batch. The hats list and the scratch vector are instance state reused on
 * every frame.
 */
package app.hud;

import java.awt.Color;

import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_742;

import org.joml.Vector3f;

public final class ChinaHatFeature extends ToggleModule implements ChangeListener, ClientAccess {

    /**
     * Number of profile steps from tip to rim; renderCone emits one fan triangle and SEGMENTS-1
     * quads per slice.
     */
    private static final int SEGMENTS = 8;

    /**
     * Number of angular slices around the cone, shared by the cone and the rim so their edges line
     * up.
     */
    private static final int SLICES = 32;

    /**
     * Fraction of the height by which the rim dips below the base, used both in the cone profile
     * and in the culling box.
     */
    private static final float CONE_TAPER = 0.14f;

    private static final Color DEFAULT_COLOR = new Color(100, 150, 200);

    private final Toggle showSelf = new Toggle()
        .withDisplayName("На себе")
        .withToggled(true);

    private final Toggle showOthers = new Toggle()
        .withDisplayName("На других")
        .withToggled(true);

    private final FloatSetting widthSetting = new FloatSetting()
        .withDisplayName("Ширина")
        .withValue(0.55f).withMin(0.2f)
        .withMax(1.6f).withStep(0.05f);

    private final FloatSetting heightSetting = new FloatSetting()
        .withDisplayName("Высота")
        .withValue(0.32f).withMin(0.05f)
        .withMax(0.8f).withStep(0.01f);

    private final Toggle useThemeColor = new Toggle()
        .withDisplayName("Цвет темы")
        .withToggled(true);

    /**
     * The custom color is only offered while the theme color toggle is off.
     */
    private final ColorSetting colorSetting = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return !useThemeColor.isToggled();
        }
    }
        .withDisplayName("Цвет")
        .withColor(DEFAULT_COLOR);

    private final FloatSetting alphaSetting = new FloatSetting()
        .withDisplayName("Прозрачность")
        .withValue(85f).withMin(0f)
        .withMax(100f).withStep(5f);

    private final Toggle brimEnabled = new Toggle()
        .withDisplayName("Кромка")
        .withToggled(true);

    private final Toggle spinEnabled = new Toggle()
        .withDisplayName("Вращение")
        .withToggled(false);

    /**
     * The speed setting is only offered while spinning is on.
     */
    private final FloatSetting spinSpeedSetting = new FloatSetting() {
        @Override
        public boolean isEnabled() {
            return spinEnabled.isToggled();
        }
    }
        .withDisplayName("Скорость вращения")
        .withValue(40f).withMin(5f)
        .withMax(180f).withStep(5f);

    private final FloatSetting offsetSetting = new FloatSetting()
        .withDisplayName("Подъём над головой")
        .withValue(0f).withMin(-0.5f)
        .withMax(1f).withStep(0.05f);

    private final Toggle followHead = new Toggle()
        .withDisplayName("Следовать за головой")
        .withToggled(true);

    /**
     * Reused every frame to avoid allocating a list; it is cleared at the start and end of
     * onRender.
     */
    private final java.util.List<Hat> hats = new java.util.ArrayList<>();

    /**
     * Scratch vector used by emitEdge, so edge emission relies on one call at a time.
     */
    private final Vector3f scratch = new Vector3f();

    public ChinaHatFeature() {
        super(new ModuleInfo("ChinaHat", ModuleCategory.RENDER,
            "Соломенная шляпа над головой: ширина, высота, цвет и вращение."));

        addSettings(
            showSelf, showOthers,
            widthSetting, heightSetting, useThemeColor, colorSetting, alphaSetting,
            brimEnabled, spinEnabled, spinSpeedSetting,
            followHead, offsetSetting
        );
    }

    @Override
    public final void onRender(RenderContextEvent event) {
        if (client.field_1687 == null || client.field_1724 == null
            || client.field_1773 == null) {
            return;
        }
        if (!showSelf.isToggled() && !showOthers.isToggled()) {
            return;
        }

        float tickDelta = event.getTickCounter().method_60637(false);
        class_243 cam = client.field_1773.method_19418().method_71156();
        class_4587 matrices = event.getMatrixStack();

        float spin = 0f;
        if (spinEnabled.isToggled()) {

            // time counts tenths of a second and wraps every 36 s. The speed value therefore
            // equals degrees per second: at 40, 10 s gives time 100 and 100 * 40 / 10 = 400
            // degrees.
            double time = (System.currentTimeMillis() % 36000L) / 100.0;
            spin = (float) Math.toRadians(time * spinSpeedSetting.getValue() / 10.0);
        }

        DebugShapeRenderer frustum = DebugShapeRenderer.getInstance();
        java.util.List<Hat> visible = this.hats;
        visible.clear();
        for (class_742 player : client.field_1687.method_18456()) {
            boolean self = player == client.field_1724;
            if (self && !showSelf.isToggled()) {
                continue;
            }
            if (!self && !showOthers.isToggled()) {
                continue;
            }
            if (!player.method_5805() || player.method_5767()) {
                continue;
            }
            if (self && client.field_1690.method_31044().method_31034()) {
                continue;
            }

            class_243 pos = player.method_30950(tickDelta);
            float radius = widthSetting.getValue();
            float cone = heightSetting.getValue();

            // World Y of the cone base: the interpolated feet position plus the player's height
            // plus the lift setting.
            double baseY =
                pos.field_1351 + player.method_17682() + offsetSetting.getValue();
            // The culling box spans the rim radius and reaches from the dipped rim up to the tip,
            // padded by 0.5 on every side.
            if (!frustum.isBoxVisible(new class_238(
                    pos.field_1352 - radius - 0.5, baseY - cone * CONE_TAPER - 0.5,
                    pos.field_1350 - radius - 0.5,
                    pos.field_1352 + radius + 0.5, baseY + cone + 0.5,
                    pos.field_1350 + radius + 0.5))) {
                continue;
            }

            // When following the head, the negated value in radians turns the hat with the player;
            // otherwise every hat shares the same orientation.
            float facing = followHead.isToggled()
                ? (float) Math.toRadians(-player.method_61415(tickDelta)) : 0f;
            // Position is stored relative to the camera so the translation in the draw loops is
            // relative to cam.
            visible.add(new Hat(
                pos.field_1352 - cam.field_1352,
                pos.field_1351 - cam.field_1351 + player.method_17682()
                    + offsetSetting.getValue(),
                pos.field_1350 - cam.field_1350,
                radius, cone, getArgb(), facing));
        }
        // Skipping here avoids opening buffers when nothing passed the filters.
        if (visible.isEmpty()) {
            return;
        }

        // All cones share one buffer and one endBuffer call; push and pop keep each hat's
        // translation from leaking into the next.
        class_1921 triangles = RenderTypes.getTrianglesType(false);
        class_4588 buffer = VertexBuffers.getBuffer(triangles);
        for (Hat hat : visible) {
            matrices.method_22903();
            matrices.method_22904(hat.x(), hat.y(), hat.z());
            renderCone(matrices.method_23760(), buffer,
                hat.radius(), hat.cone(), spin + hat.facing(), hat.argb());
            matrices.method_22909();
        }
        VertexBuffers.endBuffer(triangles);

        // The rims use a second pass with a separate line render type, drawn after all cones are
        // finished.
        if (brimEnabled.isToggled()) {

            class_1921 lines = RenderTypes.getFlatType(false);
            class_4588 lineBuffer = VertexBuffers.getBuffer(lines);
            for (Hat hat : visible) {
                matrices.method_22903();
                matrices.method_22904(hat.x(), hat.y(), hat.z());
                // The rim keeps the hat's RGB but forces full alpha, e.g. 0xE4RRGGBB becomes
                // 0xFFRRGGBB.
                renderBrim(matrices.method_23760(), lineBuffer,
                    hat.radius(), hat.cone(), spin + hat.facing(),
                    0xFF000000 | (hat.argb() & 0xFFFFFF));
                matrices.method_22909();
            }
            VertexBuffers.endBuffer(lines);
        }
        // Clearing again keeps the records from being held until the next frame.
        visible.clear();
    }

    // Triangle fan at the tip, then quad rings down to the rim; the profile dips slightly below the base
    private void renderCone(net.minecraft.class_4587.class_4665 entry, class_4588 buffer,
                            float radius, float height, float facing, int argb) {

        // Profile: radius grows linearly from the tip to the rim.
        float[] segX = new float[SEGMENTS + 1];
        float[] segY = new float[SEGMENTS + 1];
        for (int i = 0; i <= SEGMENTS; i++) {
            segX[i] = radius * i / SEGMENTS;
            float t = i / (float) SEGMENTS;

            // Height falls as (1-t)^1.5 and dips by TAPER*t^3. With height 0.32: t=0 gives 0.32 at
            // the tip, t=0.5 gives about 0.1075, and t=1 gives -0.0448 at the rim.
            segY[i] = height * (float) Math.pow(1.0f - t, 1.5)
                - height * CONE_TAPER * t * t * t;
        }

        // cos and sin hold the previous slice edge and start at the facing angle.
        float cos = (float) Math.cos(facing);
        float sin = (float) Math.sin(facing);
        for (int slice = 1; slice <= SLICES; slice++) {
            // The last slice ends at facing + 2π, closing the ring onto the first edge.
            float a = (float) (Math.PI * 2.0 * slice / SLICES) + facing;
            float cosA = (float) Math.cos(a);
            float sinA = (float) Math.sin(a);

            // Fan triangle joining the tip with the first ring at the previous and current angles.
            buffer.method_56824(entry, 0f, height, 0f).method_39415(argb);
            buffer.method_56824(entry, cos * segX[1], segY[1], sin * segX[1])
                .method_39415(argb);
            buffer.method_56824(entry, cosA * segX[1], segY[1], sinA * segX[1])
                .method_39415(argb);
            for (int i = 1; i < SEGMENTS; i++) {
                float r0 = segX[i];
                float y0 = segY[i];
                float r1 = segX[i + 1];
                float y1 = segY[i + 1];

                // Two triangles forming the quad between rings i and i+1.
                buffer.method_56824(entry, cos * r0, y0, sin * r0).method_39415(argb);
                buffer.method_56824(entry, cos * r1, y1, sin * r1).method_39415(argb);
                buffer.method_56824(entry, cosA * r1, y1, sinA * r1).method_39415(argb);

                buffer.method_56824(entry, cos * r0, y0, sin * r0).method_39415(argb);
                buffer.method_56824(entry, cosA * r1, y1, sinA * r1).method_39415(argb);
                buffer.method_56824(entry, cosA * r0, y0, sinA * r0).method_39415(argb);
            }
            // The current edge becomes the next slice's previous edge, so neighbouring slices
            // share exact vertex positions.
            cos = cosA;
            sin = sinA;
        }
    }

    // Outlines the rim of the cone with line segments
    private void renderBrim(net.minecraft.class_4587.class_4665 entry, class_4588 buffer,
                            float radius, float height, float facing, int argb) {

        // Cone profile evaluated at the rim (t = 1)
        float t = 1f;
        // At t = 1 the power term is zero, so this reduces to -height * CONE_TAPER, the same rim
        // depth as in renderCone.
        float edgeY = height * (float) Math.pow(1f - t, 1.5)
            - height * CONE_TAPER * t * t * t;
        // The rim starts at the facing angle so its segments match the cone slices.
        float prevX = radius * (float) Math.cos(facing);
        float prevZ = radius * (float) Math.sin(facing);
        for (int slice = 1; slice <= SLICES; slice++) {
            float a = (float) (Math.PI * 2.0 * slice / SLICES) + facing;
            float x = radius * (float) Math.cos(a);
            float z = radius * (float) Math.sin(a);
            emitEdge(buffer, entry, prevX, prevZ, x, z, edgeY, argb);
            prevX = x;
            prevZ = z;
        }
    }

    // Opacity setting maps to 30..100 % alpha
    private int getArgb() {
        // The theme accent is used when the toggle is on, otherwise the custom color; a null from
        // either falls back to the default.
        java.awt.Color c = useThemeColor.isToggled()
            ? Client.instance.getThemeManager().getActiveTheme().getAccentColor()
            : colorSetting.getColor();
        if (c == null) {
            c = DEFAULT_COLOR;
        }
        // Example: 85 gives 255 * (0.3 + 0.595) = 228.2, rounded to 228. 0 gives 77 and 100 gives
        // 255.
        int a = Math.round(255f * (0.3f + alphaSetting.getValue() / 100f * 0.7f));
        return (Math.min(255, a) << 24) | (c.getRGB() & 0xFFFFFF);
    }

    private void emitEdge(class_4588 buffer, net.minecraft.class_4587.class_4665 entry,
                          float ax, float az, float bx, float bz, float y, int argb) {
        // Segment direction in the horizontal plane.
        Vector3f dir = scratch.set(bx - ax, 0f, bz - az);
        // Near-zero segments are skipped so normalize never runs on a zero vector.
        if (dir.lengthSquared() < 1.0e-8f) {
            return;
        }
        dir.normalize();
        // Both endpoints carry the normalized segment direction through method_60831 and 2.0
        // through method_75298.
        buffer.method_56824(entry, ax, y, az).method_39415(argb)
            .method_60831(entry, dir.x, dir.y, dir.z).method_75298(2.0f);
        buffer.method_56824(entry, bx, y, bz).method_39415(argb)
            .method_60831(entry, dir.x, dir.y, dir.z).method_75298(2.0f);
    }

    /**
     * Per-player snapshot built in the collection pass and read by both draw passes.
     */
    private record Hat(double x, double y, double z,
                       float radius, float cone, int argb, float facing) {
    }
}
