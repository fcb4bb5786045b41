/*
 * Only while the current screen is a class_408, routes text through PassHider.clipMaskedSegment
 * together with a position and field_2092. This applies both to text passed into method_73211 and
 * to selected text measured for width in method_48579.
 */
package BelriVik.Mixins.Hooks;

import app.hud.PassHider;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_342.class)
public abstract class TextFieldPasswordHook {

    @Shadow
    private String field_2092;
    @Shadow
    private int field_2103;

    @ModifyVariable(method = "method_73211", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private String belrivik$maskPasswordImmediately(String text, String ignored, int caret) {
        class_310 client = class_310.method_1551();
        // Any other screen, or no client, keeps the raw text.
        if (client == null || !(client.field_1755 instanceof class_408)) return text;

        // Replacing the first String argument at the head means the rest of method_73211 works on
        // the clipped text.
        return PassHider.clipMaskedSegment(text, caret, field_2092);
    }

    @ModifyArg(method = "method_48579",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/class_327;method_1727(Ljava/lang/String;)I"),
               index = 0,
               require = 1)
    private String belrivik$maskSelectionWidth(String selected) {
        class_310 client = class_310.method_1551();
        if (client == null || !(client.field_1755 instanceof class_408)) return selected;

        // This call site has no caret argument, so the field's field_2103 value serves as the
        // position.
        return PassHider.clipMaskedSegment(selected, field_2103, field_2092);
    }
}
