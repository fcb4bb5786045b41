/*
 * Carries the tick counter and matrix stack for one render pass. update replaces both, so one
 * instance can be refilled and reused on each pass.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class RenderContextEvent extends FlagState {
   private class_9779 tickCounter;
   private class_4587 matrixStack;

   public void update(class_9779 tickCounter, class_4587 matrixStack) {
      this.tickCounter = tickCounter;
      this.matrixStack = matrixStack;
   }

   public class_9779 getTickCounter() {
      return this.tickCounter;
   }

   public class_4587 getMatrixStack() {
      return this.matrixStack;
   }
}
