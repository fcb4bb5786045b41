/*
 * Exposes a setter for the client's field_1726 session field; @Mutable lets the accessor write it
 * even when the field is declared final.
 */
package BelriVik.Mixins.Hooks;

import net.minecraft.class_310;
import net.minecraft.class_320;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftSessionAccessor {

    @Mutable
    @Accessor("field_1726")
    void belrivik$setSession(class_320 session);
}
