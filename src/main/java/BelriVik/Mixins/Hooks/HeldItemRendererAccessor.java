/*
 * Exposes two non-public methods of class_759, method_3219 and method_3223, as interface methods.
 * Casting a class_759 instance to this interface calls the originals directly with the same
 * arguments.
 */
package BelriVik.Mixins.Hooks;

import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_759.class)
public interface HeldItemRendererAccessor {
    @Invoker("method_3219")
    void belrivik$renderArmHoldingItem(class_4587 matrices, class_11659 vertexConsumers, int light, float equipProgress, float swingProgress, class_1306 arm);

    @Invoker("method_3223")
    void belrivik$renderFirstPersonMap(class_4587 matrices, class_11659 vertexConsumers, int light, class_1799 stack);
}
