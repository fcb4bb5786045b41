package app.hud;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

@Environment(EnvType.CLIENT)
public final class Sparks {

    /**
     * Vertical quad from yFrom to yTo, spanning offsets offset - halfWidth to offset + halfWidth
     * along (px, pz) from the base point (bx, bz).
     */
    private static void drawQuad(class_4588 buffer, class_4587.class_4665 entry,
            double bx, double bz, double px, double pz,
            double offset, double halfWidth, double yFrom, double yTo, int color) {
        double ax = bx + px * (offset - halfWidth);
        double az = bz + pz * (offset - halfWidth);
        double cx = bx + px * (offset + halfWidth);
        double cz = bz + pz * (offset + halfWidth);
        ShapeRenderer.emitUniformQuad(buffer, entry,
                ax, yFrom, az, ax, yTo, az, cx, yTo, cz, cx, yFrom, cz, color);
    }

    public static void renderSpark(class_4588 buffer, class_4587.class_4665 entry,
            class_243 center, ImpactData p, Color color, float size,
            int particleCount, float completeness, class_243 camPos) {
        float scale = ImpactData.scaleFactor(size);
        // Full opacity until 55% completeness, then linear to zero: 0.775 gives 0.5 and 1.0 gives
        // 0.
        float fade = completeness < FADE_START
                ? 1.0f
                : 1.0f - (completeness - FADE_START) / (1.0f - FADE_START);
        if (fade <= 0.004f)
            return;

        double ht = p.getColumnHeight();
        double rd = p.getRadius();
        double cx = center.field_1352;
        double cz = center.field_1350;
        double y0 = center.field_1351;
        double y1 = y0 + ht;

        double dx = camPos.field_1352 - cx;
        double dz = camPos.field_1350 - cz;
        double hl = Math.sqrt(dx * dx + dz * dz);
        double bx;
        double bz;
        // With the camera straight above or below the center there is no horizontal direction; a
        // fixed +Z avoids dividing by zero.
        if (hl < 1.0e-4) {
            bx = 0.0;
            bz = 1.0;
        } else {
            bx = dx / hl;
            bz = dz / hl;
        }
        // The camera direction rotated 90 degrees in the horizontal plane, so the quads face the
        // camera.
        double px = -bz;
        double pz = bx;

        double off = rd * 0.72 + 0.02;
        double rx = cx + bx * off;
        double rz = cz + bz * off;

        double halfW = rd * 0.62 * scale;
        // Completeness 0.5 gives step 13; 1.0 would give 26 and is clamped to 25.
        int reveal = Math.min(REVEAL_STEPS - 1, (int) (completeness * REVEAL_STEPS));

        long seed = p.getSeed() ^ 0xC5L;

        // Hologram-wash
        if (reveal < FADE_STEPS) {
            float ov = (1.0f - reveal / (float) FADE_STEPS) * fade;
            drawQuad(buffer, entry, rx, rz, px, pz, 0.22 * scale, halfW, y0, y1,
                    ShapeRenderer.colorWithAlpha(color, 0.16f * ov));
            drawQuad(buffer, entry, rx, rz, px, pz, -0.22 * scale, halfW, y0, y1,
                    ShapeRenderer.colorWithAlpha(RED_TINT, 0.10f * ov));
        }

        int cBlue = ShapeRenderer.colorWithAlpha(color, 0.62f * fade);
        int cRed = ShapeRenderer.colorWithAlpha(RED_TINT, 0.40f * fade);
        int cCyan = ShapeRenderer.colorWithAlpha(CYAN_TINT, 0.40f * fade);

        // particleCount 30 gives 10 streaks; the count always stays within 4..12.
        int streaks = Math.clamp(Math.round(particleCount / 3.0f), 4, 12);
        for (int i = streaks; i > 0; --i) {
            // The seed includes the reveal step, so streaks hold still within a step and take new
            // positions at the next one.
            long mix = ShapeRenderer.mixSeed(seed + reveal * 7919L + i * 104729L);
            double sy = y0 + ShapeRenderer.toUnitDouble(mix) * ht;
            long m2 = ShapeRenderer.mixSeed(mix);
            double sLen = (0.015 + ShapeRenderer.toUnitDouble(m2) * 0.080) * scale;
            long m3 = ShapeRenderer.mixSeed(m2);
            double sOfs = (ShapeRenderer.toUnitDouble(m3) - 0.5) * 0.55 * rd * scale;
            long m4 = ShapeRenderer.mixSeed(m3);
            // Drops about 22% of the streaks.
            if (ShapeRenderer.toUnitDouble(m4) > 0.78)
                continue;

            // Keeps a streak from rising past the top.
            double ty = Math.min(y1, sy + sLen);
            // Cyan and red copies sit 0.035 * scale either side of the blue streak.
            drawQuad(buffer, entry, rx, rz, px, pz, sOfs - 0.035 * scale, halfW, sy, ty, cCyan);
            drawQuad(buffer, entry, rx, rz, px, pz, sOfs + 0.035 * scale, halfW, sy, ty, cRed);
            drawQuad(buffer, entry, rx, rz, px, pz, sOfs, halfW, sy, ty, cBlue);
        }

        // The head line sweeps down from y1 at completeness 0 to y0 at 1.
        double headY = y1 - completeness * ht;
        drawQuad(buffer, entry, rx, rz, px, pz, 0.0, halfW * 1.1,
                headY, headY + 0.012 * scale,
                ShapeRenderer.colorWithAlpha(Color.WHITE, 0.55f * fade));
    }

    private Sparks() {
    }

    private static final int REVEAL_STEPS = 26;
    private static final float FADE_START = 0.55f;
    private static final int FADE_STEPS = 4;

    private static final Color CYAN_TINT = new Color(60, 235, 255);
    private static final Color RED_TINT = new Color(255, 50, 70);
}
