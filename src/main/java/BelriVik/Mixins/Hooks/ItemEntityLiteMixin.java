/*
 * Gives each item entity state that persists between frames: a lazily created tumble array and a
 * rotation value.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IItemPhysicLiteEntity;

import net.minecraft.class_1542;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_1542.class)
public class ItemEntityLiteMixin implements IItemPhysicLiteEntity {

    @Unique
    private float[] belrivik$tumble;
    @Unique
    private float belrivik$liteRotation;

    @Override
    public float[] belrivik$tumble() {
        // Created on first use as {spin angle, last age, settle}. The NaN last age makes the first
        // capture use a zero delta, and settle starts at 1.
        if (belrivik$tumble == null) belrivik$tumble = new float[]{0f, Float.NaN, 1f};
        return belrivik$tumble;
    }

    @Override public float belrivik$liteRotation() { return belrivik$liteRotation; }
    @Override public void belrivik$setLiteRotation(final float rotation) { this.belrivik$liteRotation = rotation; }
}
