/*
 * Read-only access to a target's state: stance and movement flags, hand, velocity, swing and
 * cooldown values, and ItemTraits points, with isInRange testing against an ItemTraits.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;

@Environment(EnvType.CLIENT)
public interface Target {

    boolean isBlocking();

    boolean isFlying();

    boolean isSneaking();

    boolean isCritical();

    boolean isSwinging();

    boolean isSprinting();

    boolean isOnGround();

    boolean isAlive();

    class_1268 getHand();

    double getVelocityX();

    double getSwingAmount();

    boolean isInRange(ItemTraits traits);

    double getAttackCooldown();

    double getSpeed();

    ItemTraits getEyePos();

    double pitch();

    ItemTraits getAimPoint();

    int age();
}
