/*
 * Each tick, every arrow in the world gets a timestamped position appended if it moved, and points
 * older than the length setting are dropped; trails left empty are removed. Each render frame
 * turns consecutive points into camera-facing quads in world space, tapering width and alpha
 * toward the oldest point, coloured with the theme accent or the chosen colour. The trail map is
 * filled only by onTick and is cleared on disable or when no world is loaded.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1665;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/**
 * A ribbon behind every flying arrow. An arrow adds a point each tick it moves, so one stuck in a
 * block stops growing and its trail fades out by age.
 */
public final class ArrowTrailModule extends ToggleModule implements RenderListener, ClientAccess {
    /**
     * Seconds a point stays in the trail; onTick turns it into milliseconds, so 1.0 keeps points
     * for 1000 ms.
     */
    private final FloatSetting lengthSetting = new FloatSetting().withDisplayName("Длина, сек").withValue(1.0f).withMin(0.1f)
            .withMax(3.0f).withStep(0.1f);
    /**
     * Full ribbon width in blocks; the renderer offsets each side by half of it at the newest
     * point.
     */
    private final FloatSetting widthSetting = new FloatSetting().withDisplayName("Ширина").withValue(0.08f).withMin(0.02f)
            .withMax(0.5f).withStep(0.01f);
    private final Toggle themeColorSetting = new Toggle().withDisplayName("Цвет темы").withToggled(true);
    /**
     * Reports itself disabled while the theme colour is on, since rendering then ignores this
     * colour.
     */
    private final ColorSetting colorSetting = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return !themeColorSetting.isToggled();
        }
    }.withDisplayName("Цвет следа").withColor(new Color(255, 210, 90));

    /**
     * A position with the wall-clock millisecond it was recorded, which is the time used to age it
     * out.
     */
    private record Point(class_243 pos, long time) {
    }

    // Weak keys, so arrows that leave the world drop their trail.
    private final Map<class_1297, Deque<Point>> trails = new WeakHashMap<>();

    public ArrowTrailModule() {
        super(new ModuleInfo("ArrowTrail", ModuleCategory.RENDER, "След за летящими стрелами."));
        addSettings(lengthSetting, widthSetting, themeColorSetting, colorSetting);
    }

    @Override
    public void onDisable() {
        trails.clear();
    }

    @Override
    public void onTick(TickEvent event) {
        if (client.field_1687 == null) {
            trails.clear();
            return;
        }
        long now = System.currentTimeMillis();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1665)) continue;
            Deque<Point> points = trails.computeIfAbsent(entity, e -> new ArrayDeque<>());
            class_243 pos = entity.method_73189();
            // The squared-distance threshold 0.0001 equals a move of 0.01 blocks; smaller moves
            // add no point.
            if (points.isEmpty() || points.getLast().pos.method_1025(pos) > 0.0001) points.addLast(new Point(pos, now));
        }
        long maxAge = (long) (lengthSetting.getValue() * 1000.0f);
        // Points are appended in time order, so expired ones always sit at the front; this also
        // ages out trails of arrows no longer in the world.
        trails.values().removeIf(points -> {
            while (!points.isEmpty() && now - points.getFirst().time > maxAge) points.removeFirst();
            return points.isEmpty();
        });
    }

    @Override
    public void handleEvent(RenderContext event) {
        if (client.field_1687 == null || trails.isEmpty()) return;
        class_4587 matrices = event.getMatrices();
        class_243 camPos = client.field_1773.method_19418().method_71156();
        Color color = themeColorSetting.isToggled() ? Client.instance.getThemeManager().getTheme().getAccentColor() : colorSetting.getColor();
        float width = widthSetting.getValue() * 0.5f;
        matrices.method_22903();
        try {
            // Vertices are given in absolute world coordinates, so the pose is shifted by minus
            // the camera position.
            matrices.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
            class_4587.class_4665 entry = matrices.method_23760();
            class_1921 type = RenderTypes.getTrianglesType(false);
            class_4588 buffer = VertexBuffers.begin(type);
            for (Deque<Point> points : trails.values()) {
                Point[] p = points.toArray(new Point[0]);
                for (int i = 0; i < p.length - 1; i++) {
                    // Alpha and width grow from the oldest point to the newest.
                    float v1 = i / (float) (p.length - 1), v2 = (i + 1) / (float) (p.length - 1);
                    class_243 a = p[i].pos, b = p[i + 1].pos;
                    // The cross product of the segment direction and the direction to the camera
                    // is perpendicular to both, so the ribbon faces the viewer.
                    class_243 side = b.method_1020(a).method_1036(camPos.method_1020(a));
                    // A zero-length segment or one pointing straight at the camera gives a
                    // vanishing vector that cannot be normalised, so it is skipped.
                    if (side.method_1027() < 1.0E-9) continue;
                    side = side.method_1029();
                    ShapeRenderer.emitBeamQuads(buffer, entry, a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350,
                            side.field_1352, side.field_1351, side.field_1350, width * v1, width * v2,
                            ShapeRenderer.colorWithAlpha(color, v1 * v1), ShapeRenderer.colorWithAlpha(color, v2 * v2));
                }
            }
            // All trails share one buffer, ended once after the loop.
            VertexBuffers.end(type);
        } finally {
            // The pop sits in finally so the matrix stack is restored even if drawing throws.
            matrices.method_22909();
        }
    }
}
