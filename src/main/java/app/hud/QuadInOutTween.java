/*
 * Animation subclass that shapes progress with a quadratic ease-in-out curve.
 */
package app.hud;

public final class QuadInOutTween extends Animation {
   public QuadInOutTween(int duration, double startValue) {
      super(duration, startValue);
   }

   public QuadInOutTween(int duration, double startValue, Direction direction) {
      super(duration, startValue, direction);
   }

   // Quadratic ease-in-out
   @Override
   protected final double getEquation(double progress) {
      double normalized = progress / this.duration;
      // 0.25 gives 0.125 and 0.75 gives 0.875; at 0.5 both branches give 0.5, so the curve is
      // continuous.
      return normalized < 0.5 ? 2.0 * Math.pow(normalized, 2.0) : 1.0 - Math.pow(-2.0 * normalized + 2.0, 2.0) / 2.0;
   }
}
