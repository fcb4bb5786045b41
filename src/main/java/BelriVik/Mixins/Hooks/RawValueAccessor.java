/*
 * Exposes a setter for the option's field_37868 value that takes any Object, with no type check.
 */
package BelriVik.Mixins.Hooks;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7172.class)
public interface RawValueAccessor {

    @Accessor("field_37868")
    void belrivik$setRawValue(Object object);
}
