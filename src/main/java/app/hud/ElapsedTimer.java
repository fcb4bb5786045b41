/*
 * Measures wall-clock time against one timestamp, lastTime, in milliseconds: reset and setLastTime
 * move it, setDelay pushes it into the future, and the query methods compare it with
 * System.currentTimeMillis().
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ElapsedTimer implements KeyListener {
   public long lastTime = System.currentTimeMillis();

   /**
    * True while the current time has not yet passed lastTime, for instance inside a window opened
    * by setDelay.
    */
   public final boolean isReady() {
      return System.currentTimeMillis() - this.lastTime <= 0L;
   }

   public final boolean hasPassed() {
      return this.lastTime < System.currentTimeMillis();
   }

   /**
    * Truncates target to whole milliseconds and restarts the timer only when more than that has
    * elapsed; with target 50.9 the limit is 50, so 51 ms elapsed returns true and resets.
    */
   public final boolean checkAndReset(double target) {
      boolean result = this.isElapsed((long)target);
      if (result) {
         this.lastTime = System.currentTimeMillis();
      }

      return result;
   }

   public final boolean isElapsed(long target) {
      return System.currentTimeMillis() - this.lastTime > target;
   }

   public final void setDelay(long delay) {
      this.lastTime = System.currentTimeMillis() + delay;
   }

   public final long getLastTime() {
      return this.lastTime;
   }

   public final void reset() {
      this.lastTime = System.currentTimeMillis();
   }

   public final void setLastTime(long lastTime) {
      this.lastTime = lastTime;
   }

   /**
    * Positive while lastTime still lies ahead after setDelay, negative once it has passed.
    */
   public final long getRemaining() {
      return this.lastTime - System.currentTimeMillis();
   }

   public final long getElapsed() {
      return System.currentTimeMillis() - this.lastTime;
   }
}
