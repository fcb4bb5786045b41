/*
 * Accessor reading the class_12247 in field_64013 of a class_1921. That value can then be cast to
 * RenderSetupAccessor.
 */
package BelriVik.Mixins.Hooks;

import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1921.class)
public interface RenderTypeSetupAccessor {
    @Accessor("field_64013")
    class_12247 belrivik$setup();
}
