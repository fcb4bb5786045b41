/*
 * Presents one class_742 player through the Target interface by forwarding each getter to that
 * player, to the two hand snapshots, or to the owning SwingAnimator. setPlayer must run before any
 * player-backed getter, because player starts out null; calling it again retargets the same
 * instance.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_742;

@Environment(value=EnvType.CLIENT)
public final class PlayerSnapshot
implements Target {
    private final SwingAnimator owner;
    private final ItemSnapshot mainHand = new ItemSnapshot();
    private final ItemSnapshot offHand = new ItemSnapshot();
    private class_742 player;
    private boolean leftHanded;

    public PlayerSnapshot(SwingAnimator swingAnimator) {
        this.owner = swingAnimator;
    }

    /**
     * The same two ItemSnapshot objects are refilled each time, so snapshots handed out earlier by
     * getEyePos or getAimPoint now show the new player's stacks.
     */
    public final void setPlayer(class_742 player, boolean leftHanded) {
        this.player = player;
        this.leftHanded = leftHanded;
        this.mainHand.setStack(player.method_6047());
        this.offHand.setStack(player.method_6079());
    }

    @Override
    public final ItemTraits getEyePos() {
        // Returns the main-hand snapshot that setPlayer filled from method_6047.
        return this.mainHand;
    }

    @Override
    public final ItemTraits getAimPoint() {
        return this.offHand;
    }

    @Override
    public final int age() {
        return this.player.field_6012;
    }

    @Override
    public final double getVelocityX() {
        return this.player.method_18798().method_10214();
    }

    @Override
    public final boolean isSprinting() {
        // Reports the leftHanded flag given to setPlayer; the player object itself is not read.
        return this.leftHanded;
    }

    @Override
    public final boolean isAlive() {
        return this.player.method_6123();
    }

    @Override
    public final boolean isBlocking() {
        return this.player.method_24828();
    }

    @Override
    public final boolean isInRange(ItemTraits itemTraits) {
        // Anything other than an ItemSnapshot, null included, gives false without touching the
        // player.
        return itemTraits instanceof ItemSnapshot && this.player.method_7357().method_7904(((ItemSnapshot)itemTraits).getStack());
    }

    @Override
    public final double getAttackCooldown() {
        // Reads the same method_18798 value as getVelocityX, but through method_1033 instead of
        // method_10214.
        return this.player.method_18798().method_1033();
    }

    @Override
    public final double getSwingAmount() {
        // The owner's swing count, widened to double.
        return this.owner.getSwingCount();
    }

    @Override
    public final boolean isFlying() {
        return this.player.method_6115();
    }

    @Override
    public final class_1268 getHand() {
        return this.player.method_6058();
    }

    @Override
    public final double pitch() {
        return this.player.method_36455();
    }

    @Override
    public final double getSpeed() {
        return this.player.method_5791();
    }

    @Override
    public final boolean isSneaking() {
        return this.player.method_20448();
    }

    @Override
    public final boolean isSwinging() {
        return this.player.method_5681();
    }

    @Override
    public final boolean isCritical() {
        return this.player.method_6101();
    }

    @Override
    public final boolean isOnGround() {
        return this.player.method_5715();
    }
}
