/*
 * Mutable snapshot of one hand's render state: equip and swing progress with their previous-frame
 * values, the active hand, pose and action flags, item transform, the matrices object and the
 * frame delta. copyFrom overwrites every field from another instance.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_4587;

@Environment(EnvType.CLIENT)
public final class HandState {

    public boolean equipped;
    public float equipProgress;
    public float prevEquipProgress;
    public float swingProgress;
    public float prevSwingProgress;
    public class_1268 activeHand;
    public float handHeight;
    public boolean swinging;
    public boolean attacking;
    public boolean blocking;
    public boolean sneaking;
    public boolean mainHand;
    public boolean offHand;
    public HandEffects swingState;
    public Target armPose;
    public ItemTraits itemTransform;
    public class_4587 matrices;
    public float frameDelta;

    /**
     * Object fields (activeHand, swingState, armPose, itemTransform, matrices) are assigned by
     * reference, so after the copy both states point at the same objects, and a change made
     * through one is seen through the other.
     */
    public final void copyFrom(HandState other) {
        this.equipped = other.equipped;
        this.equipProgress = other.equipProgress;
        this.prevEquipProgress = other.prevEquipProgress;
        this.swingProgress = other.swingProgress;
        this.prevSwingProgress = other.prevSwingProgress;
        this.activeHand = other.activeHand;
        this.handHeight = other.handHeight;
        this.swinging = other.swinging;
        this.attacking = other.attacking;
        this.blocking = other.blocking;
        this.sneaking = other.sneaking;
        this.mainHand = other.mainHand;
        this.offHand = other.offHand;
        this.swingState = other.swingState;
        this.armPose = other.armPose;
        this.itemTransform = other.itemTransform;
        this.matrices = other.matrices;
        this.frameDelta = other.frameDelta;
    }
}
