/*
 * Accessor mixin that exposes class_1011's long field field_4988 through belrivik$pointer, with
 * the getter generated by Mixin at load time.
 */
package BelriVik.Mixins.Hooks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1011.class)
public interface NativeImageAccessor {
	@Accessor("field_4988")
	long belrivik$pointer();
}
