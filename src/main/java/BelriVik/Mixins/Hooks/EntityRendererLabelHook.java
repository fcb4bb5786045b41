/*
 * Exposes the protected method_3921 of class_897 through EntityRendererLabelInvoker, so outside
 * code can get its answer for an entity and distance.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.EntityRendererLabelInvoker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererLabelHook<T extends class_1297, S extends class_10017> implements EntityRendererLabelInvoker {
    @Shadow
    protected abstract boolean method_3921(T entity, double distance);

    @Override
    public boolean belrivik$hasLabel(class_1297 entity, double distance) {
        // The cast to T is unchecked because of erasure, so callers must pass an entity this
        // renderer handles.
        return this.method_3921((T) entity, distance);
    }
}
