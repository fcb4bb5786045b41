/*
 * Adds a mutable boolean to each class_10017 instance. Code reads and writes it by casting the
 * instance to CulledRenderState.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.CulledRenderState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10017.class)
public abstract class ModelHiddenStateHook implements CulledRenderState {
    @Unique
    private boolean mv$modelHidden;

    @Override
    public boolean belrivik$modelHidden() {
        return mv$modelHidden;
    }

    @Override
    public void belrivik$setModelHidden(boolean hidden) {
        this.mv$modelHidden = hidden;
    }
}
