package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1753;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Moves the held item of the 3D hands: the settings' offset, the equip drop, the inspect pose, the
 * swing arc and the bow pull. Captured item renders get a per-quad tilt that follows the swing.
 */
@Environment(EnvType.CLIENT)
public final class HeldItemAnimator {
    public double offsetX;
    public double offsetY;
    public double offsetZ;
    public boolean fluidDisplay;
    /** True while the local player uses the item of the hand being drawn. */
    public boolean isActive;
    /** Bow pull of the local player's item in use, 0 to 1. */
    public float hitIntensity;
    /** How far the hands are turned into the inspect pose, 0 to 1. */
    private float inspectProgress;

    /** Offset from the settings (mirrored for the left arm), then the swing arc for state.prevEquipProgress. */
    public final void applyTransform(HandState state) {
        int side = state.equipped ? 1 : -1;
        state.matrices.method_22904(this.offsetX * side, this.offsetY, this.offsetZ);
        float swing = state.prevEquipProgress;
        if (swing > 0.0F) {
            float arc = (float) Math.sin(Math.sqrt(swing) * Math.PI);
            // Consecutive swings alternate direction.
            int flip = (state.mainHand ? state.blocking : state.sneaking) ? -1 : 1;
            state.matrices.method_22907(class_7833.field_40716.rotationDegrees(side * flip * arc * 20.0F));
            state.matrices.method_22907(class_7833.field_40714.rotationDegrees(arc * -60.0F));
        }
    }

    /**
     * Equip drop, the inspect pose while the inspect key is held (the pose's isSprinting), and the
     * use state and bow pull of the hand.
     */
    public final void animateHeldItem(HandState state) {
        state.matrices.method_22904(0.0, -0.6 * state.equipProgress, 0.0);
        Target pose = state.armPose;
        if (state.mainHand) {
            // Eases in and out over a quarter of a second, advanced once a frame.
            float step = state.frameDelta * 4.0F;
            this.inspectProgress = Math.clamp(this.inspectProgress + (pose != null && pose.isSprinting() ? step : -step), 0.0F, 1.0F);
        }
        if (this.inspectProgress > 0.0F) {
            float t = this.inspectProgress * this.inspectProgress * (3.0F - 2.0F * this.inspectProgress);
            int side = state.equipped ? 1 : -1;
            // Brought up towards the middle of the view and turned to show its face.
            state.matrices.method_22904(-0.3 * side * t, 0.15 * t, 0.1 * t);
            state.matrices.method_22907(class_7833.field_40716.rotationDegrees(-55.0F * side * t));
            state.matrices.method_22907(class_7833.field_40718.rotationDegrees(20.0F * side * t));
        }
        this.isActive = pose != null && pose.isFlying() && pose.getHand() == state.activeHand;
        var player = class_310.method_1551().field_1724;
        this.hitIntensity = this.isActive && player != null ? class_1753.method_7722(player.method_6048()) : 0.0F;
        if (this.isActive) {
            state.matrices.method_22904(0.0, 0.0, 0.1 * this.hitIntensity);
        }
    }

    /** Hand effects: a glow at the start of an attack swing, a sound when the held item changes. */
    public final void renderFishModel(HandState state) {
        HandEffects effects = state.swingState;
        if (effects == null) return;
        if (state.mainHand && state.attacking && state.swingProgress > 0.0F && state.swingProgress < 0.15F) {
            effects.glow(state.activeHand, 0.0, 0.0, 0.0, 0.6, HandEffects.Glow.ORANGE, 1.0);
        }
        if (state.mainHand ? state.swinging : state.offHand) {
            effects.playSound("item.armor.equip_generic", 0.4);
        }
    }

    /** Captured quads tilt with the swing of their hand. */
    public final void applyAnimation(HandState state, QuadResult result) {
        class_4587 tilt = new class_4587();
        tilt.method_22907(class_7833.field_40714.rotationDegrees(-15.0F * state.prevEquipProgress));
        result.add(tilt.method_23760().method_23761());
    }

    /** Clears the use state and the inspect pose. */
    public final void copy() {
        this.isActive = false;
        this.inspectProgress = 0.0F;
        this.hitIntensity = 0.0F;
    }
}
