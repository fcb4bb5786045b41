/*
 * Holds per-frame physics values on an item render state. captureLite copies three values as
 * given; capture also advances the caller's tumble array and then copies its spin and settle here.
 * The tumble array is passed in rather than stored, so spin and settle accumulate in it across
 * frames while each render state only keeps a copy.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IItemPhysicsState;

import net.minecraft.class_10039;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10039.class)
public class ItemEntityRenderStateMixin implements IItemPhysicsState {


    @Unique private static final float SPIN_PER_BLOCK = 720.0f;

    @Unique private boolean belrivik$onGround = true;
    @Unique private float belrivik$speed;
    @Unique private float belrivik$spin;
    @Unique private float belrivik$lastAge = Float.NaN;
    @Unique private float belrivik$settle = 1f;

    @Unique private float belrivik$liteYaw;
    @Unique private float belrivik$liteRotation;
    @Unique private boolean belrivik$liteLowered;

    @Override public boolean belrivik$onGround() { return belrivik$onGround; }
    @Override public float belrivik$speed() { return belrivik$speed; }
    @Override public float belrivik$spin() { return belrivik$spin; }
    @Override public float belrivik$settle() { return belrivik$settle; }

    @Override public float belrivik$liteYaw() { return belrivik$liteYaw; }
    @Override public float belrivik$liteRotation() { return belrivik$liteRotation; }
    @Override public boolean belrivik$liteLowered() { return belrivik$liteLowered; }

    @Override
    public void belrivik$captureLite(final float yaw, final float rotation, final boolean lowered) {
        this.belrivik$liteYaw = yaw;
        this.belrivik$liteRotation = rotation;
        this.belrivik$liteLowered = lowered;
    }

    @Override
    public void belrivik$capture(final boolean onGround, final float speed, final float age, final float[] tumble) {
        this.belrivik$onGround = onGround;
        this.belrivik$speed = speed;

        // delta is the age elapsed since the previous capture. When no previous age is recorded
        // (NaN) it is 0, so the first capture adds no spin.
        final float delta = Float.isNaN(tumble[1]) ? 0f : age - tumble[1];
        tumble[1] = age;

        // A delta that is not positive or is above 20 still updates the stored age but changes
        // nothing else. With delta = 1 and speed = 0.05, spin advances 0.05 × 720 = 36 degrees.
        // Settle rises 0.33 per unit of age on the ground and falls 0.66 in the air, clamped to
        // 0–1, so from 0 it needs just over 3 units on the ground to reach 1.
        if (delta > 0f && delta <= 20f) {
            tumble[0] = (tumble[0] + delta * speed * SPIN_PER_BLOCK) % 360f;
            tumble[2] = Math.max(0f, Math.min(1f, tumble[2] + delta * (onGround ? 0.33f : -0.66f)));
        }

        this.belrivik$lastAge = age;
        this.belrivik$spin = tumble[0];
        this.belrivik$settle = tumble[2];
    }
}
