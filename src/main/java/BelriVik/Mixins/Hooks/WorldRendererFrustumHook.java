package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IWorldRendererMixin;

import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Gives DebugShapeRenderer the world renderer's frustum through IWorldRendererMixin. */
@Mixin(class_761.class)
public abstract class WorldRendererFrustumHook implements IWorldRendererMixin {
    @Shadow
    private class_4604 field_27740;

    @Override
    public class_4604 getFrustum() {
        return this.field_27740;
    }
}
