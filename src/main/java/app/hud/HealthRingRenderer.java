/*
 * Draws a flat, segmented ring around a living entity showing its health fraction, with a fading
 * "pending" arc after damage, an outer absorption arc and an optional full overlay. render works
 * out sizes, colors and alpha from the entity and its arguments. It then makes up to five drawRing
 * calls into one glow-layer buffer, inside a translated matrix frame. getSmoothedHealth keeps
 * static state about the last entity seen, so the damage animation follows only one entity at a
 * time. Callers should use resetState to clear that state.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class HealthRingRenderer {
   private static final int MAX_SEGMENTS = 20;
   private static final float SEGMENT_GAP = 0.0055555557F;
   private static final float MAX_THICKNESS = 0.12F;
   private static final int WHITE = 16777215;
   private static final int GOOD_COLOR = 6283370;
   private static final int MID_COLOR = 15258714;
   private static final int LOW_COLOR = 14703194;
   private static final int ABSORPTION_COLOR = 15909451;
   private static final long ANIMATION_MS = 400L;
   private static final float PULSE_THRESHOLD = 0.3F;
   /**
    * These four fields are shared by all calls. Switching to a different entity id re-seeds them
    * in getSmoothedHealth.
    */
   private static int lastEntityId = Integer.MIN_VALUE;
   private static float lastHealth = 0.0F;
   private static float trailingValue = 0.0F;
   private static long lastChangeTime = 0L;

   private HealthRingRenderer() {
   }

   /**
    * Restores the values the fields start with, so the next call treats any entity as new.
    */
   public static void resetState() {
      lastEntityId = Integer.MIN_VALUE;
      lastHealth = 0.0F;
      trailingValue = 0.0F;
      lastChangeTime = 0L;
   }

   /**
    * Returns the fraction to show as the end of the "pending" arc. On a health drop, trailingValue
    * keeps the previous health and eases toward the current health over 400 ms. A rise snaps
    * straight to the new value. When no animation is running, it returns currentHealth /
    * maxHealth.
    */
   private static float getSmoothedHealth(int entityId, float currentHealth, float maxHealth) {
      long now = System.currentTimeMillis();
      if (entityId != lastEntityId) {
         lastEntityId = entityId;
         lastHealth = currentHealth;
         trailingValue = currentHealth;
         lastChangeTime = 0L;
      }

      // The 0.0001 tolerance stops float noise from starting an animation. A second drop
      // mid-animation restarts the timer from the previous frame's health, not from the value on
      // screen.
      if (currentHealth < lastHealth - 0.0001F) {
         trailingValue = lastHealth;
         lastChangeTime = now;
      } else if (currentHealth > lastHealth + 0.0001F) {
         trailingValue = currentHealth;
         lastChangeTime = 0L;
      }

      lastHealth = currentHealth;
      if (lastChangeTime == 0L) {
         return currentHealth / maxHealth;
      } else {
         // For example, 200 ms after the drop, progress is 0.5. At 400 ms or later, the animation
         // ends and the state resets.
         float progress = (float)(now - lastChangeTime) / 400.0F;
         if (progress >= 1.0F) {
            lastChangeTime = 0L;
            trailingValue = currentHealth;
            return currentHealth / maxHealth;
         } else {
            float eased = ShapeRenderer.easeOutCubic(progress);
            // Math.max keeps the eased value from ever dropping below the real current health.
            float value = Math.max(currentHealth, class_3532.method_16439(eased, trailingValue, currentHealth));
            return value / maxHealth;
         }
      }
   }

   public static void render(class_4587 matrices, class_4184 camera, class_1309 entity, class_243 pos, float radius, float thickness, int themeColor, float progress, float absorptionProgress, float quality, float animationSpeed) {
      // A near-zero overall progress skips all drawing, including the matrix push.
      if (!(progress <= 0.004F)) {
         float maxHealth = Math.max(1.0F, entity.method_6063());
         float health = class_3532.method_15363(entity.method_6032(), 0.0F, maxHealth);
         float healthProgress = health / maxHealth;
         float smoothedProgress = getSmoothedHealth(entity.method_5628(), health, maxHealth);
         float pulseAlpha = getPulseAlpha(healthProgress, (double)System.currentTimeMillis() / 1000.0 * (double)animationSpeed);
         // For example, radius 1.0 gives ringRadius 1.25, so the band spans 1.19 to 1.31. Small
         // radii are raised to at least 0.6.
         float ringRadius = Math.max(0.6F, radius * 1.25F);
         float innerRadius = ringRadius - 0.06F;
         float outerRadius = ringRadius + 0.06F;
         float ringThickness = class_3532.method_15363(thickness * 0.0167F, 0.03F, 0.12F);
         // One segment per two points of max health is requested: max health 20 gives ceil(10) =
         // 10.
         int segments = class_3532.method_15340((int)Math.ceil((double)(maxHealth / 2.0F)), 1, 20);
         // Quality 1.0 gives 64 steps per full turn. Quality 0.25 would give 16, which is raised
         // to 24.
         int density = Math.max(24, Math.round(64.0F * quality));
         class_243 cameraPos = camera.method_71156();
         // Progress 0 is placed along the camera-to-entity direction in the xz plane, because
         // drawRing adds this angle to every position.
         double angle = Math.atan2(pos.field_1350 - cameraPos.field_1350, pos.field_1352 - cameraPos.field_1352);
         int trailColor = scaleColor(themeColor, 0.5F);
         // Each ARGB value puts an alpha, derived from progress, the pulse and a per-layer factor,
         // into the top byte, OR'd with 24-bit RGB.
         int trailArgb = class_3532.method_15340(Math.round(progress * 0.28F * pulseAlpha * 255.0F), 0, 255) << 24 | trailColor & 16777215;
         int healthArgb = getHealthColor(healthProgress);
         int healthFillArgb = class_3532.method_15340(Math.round(progress * pulseAlpha * 255.0F), 0, 255) << 24 | healthArgb & 16777215;
         int pendingArgb = class_3532.method_15340(Math.round(progress * 0.7F * pulseAlpha * 255.0F), 0, 255) << 24 | 16777215 & 16777215;
         class_1921 layer = RenderTypes.getGlowType(false);
         // The push is paired with the pop in the outer finally, and the buffer is always finished
         // in the inner finally, even if a draw throws.
         matrices.method_22903();

         try {
            matrices.method_22904(pos.field_1352 - cameraPos.field_1352, pos.field_1351 - cameraPos.field_1351, pos.field_1350 - cameraPos.field_1350);
            Matrix4f matrix = matrices.method_23760().method_23761();
            class_4588 buffer = (class_4588)VertexBuffers.getBuffer(layer);

            try {
               // Drawing order: dim trail from the smoothed value to full, then the white pending
               // arc between real and smoothed health, then the colored fill from 0 to real
               // health.
               drawRing(buffer, matrix, ringThickness, angle, innerRadius, outerRadius, smoothedProgress, 1.0F, segments, density, trailArgb);
               if (smoothedProgress > healthProgress) {
                  drawRing(buffer, matrix, ringThickness, angle, innerRadius, outerRadius, healthProgress, smoothedProgress, segments, density, pendingArgb);
               }

               drawRing(buffer, matrix, ringThickness, angle, innerRadius, outerRadius, 0.0F, healthProgress, segments, density, healthFillArgb);
               float absorption = entity.method_6067();
               if (absorption > 0.0F) {
                  float absorptionProgressFill = class_3532.method_15363(absorption / maxHealth, 0.0F, 1.0F);
                  // The absorption arc sits outside the main band, starting 0.018 beyond
                  // outerRadius and 0.054 wide. It is filled by absorption relative to max health.
                  float absorptionThickness = 0.053999998F;
                  float gap = 0.018000001F;
                  int absorptionArgb = class_3532.method_15340(Math.round(progress * 0.9F * pulseAlpha * 255.0F), 0, 255) << 24 | 15909451 & 16777215;
                  drawRing(buffer, matrix, ringThickness, angle, outerRadius + gap, outerRadius + gap + absorptionThickness, 0.0F, absorptionProgressFill, segments, density, absorptionArgb);
               }

               // The overlay covers the whole turn at a third of the density, but no fewer than 12
               // steps. Its alpha scales with absorptionProgress and is not pulsed.
               if (absorptionProgress > 0.004F) {
                  int overlayArgb = class_3532.method_15340(Math.round(progress * absorptionProgress * 0.5F * 255.0F), 0, 255) << 24 | 16777215 & 16777215;
                  int overlayDensity = Math.max(12, density / 3);
                  drawRing(buffer, matrix, ringThickness, angle, innerRadius, outerRadius, 0.0F, 1.0F, segments, overlayDensity, overlayArgb);
               }
            } finally {
               VertexBuffers.finish(layer);
            }
         } finally {
            matrices.method_22909();
         }

      }
   }

   /**
    * Emits quads for the part of [progressStart, progressEnd] that falls inside each segment. A
    * progress of 1.0 is one full turn from angle. y is the same for every vertex, so the ring is a
    * flat band in the local xz plane. Nothing is drawn for zero alpha, an empty band or an empty
    * range.
    */
   private static void drawRing(class_4588 buffer, Matrix4f matrix, float y, double angle, float innerRadius, float outerRadius, float progressStart, float progressEnd, int segments, int density, int color) {
      if (color >>> 24 != 0 && !(outerRadius <= innerRadius)) {
         float from = class_3532.method_15363(progressStart, 0.0F, 1.0F);
         float to = class_3532.method_15363(progressEnd, 0.0F, 1.0F);
         if (!(to <= from)) {
            // A single segment draws as one unbroken arc. With several segments, each one gives up
            // half the gap at both ends.
            float gap = segments > 1 ? 0.0055555557F : 0.0F;

            for(int segment = 0; segment < segments; ++segment) {
               // For example, with 10 segments, segment 0 covers 0 + gap/2 up to 0.1 - gap/2
               // before being intersected with the requested range.
               float start = (float)segment / (float)segments + gap * 0.5F;
               float end = (float)(segment + 1) / (float)segments - gap * 0.5F;
               float segFrom = Math.max(start, from);
               float segTo = Math.min(end, to);
               if (!(segTo <= segFrom)) {
                  // Steps scale with the arc's length: density 64 over a 0.1 span gives round(6.4)
                  // = 6 quads, and there is always at least one.
                  int steps = Math.max(1, Math.round((float)density * (segTo - segFrom)));
                  double angleA = angle + segFrom * 3.141592653589793 * 2.0;
                  float innerX = (float)Math.cos(angleA);
                  float innerZ = (float)Math.sin(angleA);

                  for(int step = 0; step < steps; ++step) {
                     float a = segFrom + (segTo - segFrom) * (float)(step + 1) / (float)steps;
                     double angleB = angle + a * 3.141592653589793 * 2.0;
                     float nextX = (float)Math.cos(angleB);
                     float nextZ = (float)Math.sin(angleB);
                     ((class_4588)buffer.method_22918(matrix, innerX * innerRadius, y, innerZ * innerRadius)).method_39415(color);
                     ((class_4588)buffer.method_22918(matrix, innerX * outerRadius, y, innerZ * outerRadius)).method_39415(color);
                     ((class_4588)buffer.method_22918(matrix, nextX * outerRadius, y, nextZ * outerRadius)).method_39415(color);
                     ((class_4588)buffer.method_22918(matrix, nextX * innerRadius, y, nextZ * innerRadius)).method_39415(color);
                     // The end direction of this quad becomes the start of the next, so each
                     // angle's cos and sin are computed once.
                     innerX = nextX;
                     innerZ = nextZ;
                  }
               }
            }

         }
      }
   }

   /**
    * Scales each RGB channel by factor and drops the alpha byte. For example, a channel value of
    * 200 at factor 0.5 becomes 100.
    */
   private static int scaleColor(int color, float factor) {
      int red = Math.round((float)(color >> 16 & 255) * factor);
      int green = Math.round((float)(color >> 8 & 255) * factor);
      int blue = Math.round((float)(color & 255) * factor);
      return red << 16 | green << 8 | blue;
   }

   private static int getHealthColor(float progress) {
      // Below half health it blends LOW_COLOR into MID_COLOR. From half up it blends MID_COLOR
      // into GOOD_COLOR. For example, 0.75 gives lerpColor(MID, GOOD, 0.5).
      return progress >= 0.5F ? lerpColor(15258714, 6283370, (progress - 0.5F) * 2.0F) : lerpColor(14703194, 15258714, progress * 2.0F);
   }

   /**
    * Interpolates each channel separately and rounds. For example, red 100 to 200 at t = 0.25
    * gives 125. The result has no alpha byte.
    */
   private static int lerpColor(int start, int end, float t) {
      float clamped = class_3532.method_15363(t, 0.0F, 1.0F);
      int red = start >> 16 & 255;
      int green = start >> 8 & 255;
      int blue = start & 255;
      red += Math.round((float)((end >> 16 & 255) - red) * clamped);
      green += Math.round((float)((end >> 8 & 255) - green) * clamped);
      blue += Math.round((float)((end & 255) - blue) * clamped);
      return red << 16 | green << 8 | blue;
   }

   private static float getPulseAlpha(float progress, double time) {
      if (progress >= 0.3F) {
         return 1.0F;
      } else {
         // Below 0.3 health, the pulse gets faster as health falls. At 0, intensity is 1, giving 6
         // cycles per time unit. At 0.15, it gives 3.8. Alpha swings between 0.62 and 1.0.
         float intensity = 1.0F - progress / 0.3F;
         float pulse = 0.5F * (float)(Math.sin(time * (1.6 + 4.4 * (double)intensity) * 3.141592653589793 * 2.0) + 1.0);
         return 0.62F + 0.38F * pulse;
      }
   }
}
