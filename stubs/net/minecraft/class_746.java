// Stand-in for the game's class_746 (ClientPlayerEntity, the local player); not served, so written here from the mod's
// calls and the mixins' targets.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    public final class_634 field_3944;
    public class_744 field_3913;
    private float mountJump;

    /** getMountJumpStrength (0..1) */
    public float method_3151() {
        return this.mountJump;
    }

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, new GameProfile(java.util.UUID.nameUUIDFromBytes(client.method_1548().method_1676().getBytes()), client.method_1548().method_1676()));
        this.field_3937 = client;
        this.field_3944 = networkHandler;
        this.field_3913 = new class_743(client.field_1690);
    }

    /** tick: reads the movement input (sneak, sprint), moves, then the entity tick. */
    @Override
    public void method_5773() {
        this.field_3913.method_3129();
        class_10185 input = this.field_3913.field_54155;
        this.method_5660(input.comp_3164());
        if (!input.comp_3159() || input.comp_3164()) this.method_5728(false);
        else if (input.comp_3165()) this.method_5728(true);
        class_241 move = this.field_3913.method_3128();
        float speed = (this.method_5624() ? 0.28F : 0.215F) * (this.method_5715() ? 0.3F : 1.0F);
        double yaw = Math.toRadians(this.method_36454());
        double dx = (move.field_1343 * Math.cos(yaw) - move.field_1342 * Math.sin(yaw)) * speed;
        double dz = (move.field_1342 * Math.cos(yaw) + move.field_1343 * Math.sin(yaw)) * speed;
        this.method_18800(dx, this.method_18798().field_1351, dz);
        this.method_5814(this.method_23317() + dx, this.method_23318(), this.method_23321() + dz);
        super.method_5773();
    }

    /** dropSelectedItem: one item (or the whole stack) leaves the selected slot. */
    @Override
    public boolean method_7290(boolean entireStack) {
        class_1799 stack = this.method_31548().method_7391();
        if (stack.method_7960()) return false;
        stack.method_7934(entireStack ? stack.method_7947() : 1);
        return true;
    }

    /** requestRespawn: the server brings the player back at full health. */
    public void method_7331() {
        this.method_6033(this.method_6063());
    }

    /** sendMessage: chat lines go to the chat HUD. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (!overlay) this.field_3937.field_1705.method_1743().method_1812(message);
    }
}
