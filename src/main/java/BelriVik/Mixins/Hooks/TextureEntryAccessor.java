/*
 * Accessor for the nested class_12338 of class_12247, which is named as a string in targets. It
 * returns the class_2960 in comp_5228 and the Supplier of class_12137 in comp_5229.
 */
package BelriVik.Mixins.Hooks;

import java.util.function.Supplier;

import net.minecraft.class_12137;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net/minecraft/class_12247$class_12338")
public interface TextureEntryAccessor {
    @Accessor("comp_5228")
    class_2960 belrivik$location();

    @Accessor("comp_5229")
    Supplier<class_12137> belrivik$sampler();
}
