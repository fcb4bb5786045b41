/*
 * Record holding a surface basis (normal and two tangents), a direction, a ground level, a size
 * and a seed; create derives both tangents from the normal, and the spread methods turn the size
 * into capped limits.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public record Placement(class_243 normal, class_243 tangentU, class_243 tangentV, class_243 direction, double ground, float width, float height, long seed) {
   // Builds an orthonormal basis around the surface normal
   public static Placement create(class_243 normal, class_243 direction, double ground, float width, float height, long seed) {
      // A normal whose field_1351 magnitude is above 0.5 gets the fixed (1,0,0) tangent. Otherwise
      // tangentU is built from the normal and (0,1,0) with method_1036, then method_1029.
      class_243 tangentU = Math.abs(normal.field_1351) > 0.5 ? new class_243(1.0, 0.0, 0.0) : normal.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
      class_243 tangentV = normal.method_1036(tangentU).method_1029();
      return new Placement(normal, tangentU, tangentV, direction, ground, width, height, seed);
   }

   public static float scaleFactor(float height) {
      // Height relative to 1.6, so 0.8 gives 0.5 and 1.6 gives 1.0.
      return height / 1.6F;
   }

   public double maxSpread() {
      // Width 0.5 gives min(0.4, 0.35) = 0.35; height 1.2 gives min(0.5, 0.66) = 0.5.
      return Math.abs(this.normal.field_1351) > 0.5 ? Math.min(0.4, this.width * 0.7) : Math.min(0.5, this.height * 0.55);
   }

   public double sideSpread() {
      return Math.min(0.4, this.width * 0.7);
   }
}
