// Stand-in for the game's class_1657 (PlayerEntity); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_11890 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    public final class_1723 field_7498 = new class_1723(this);
    public class_1703 field_7512 = this.field_7498;
    private final class_1702 hunger = new class_1702();
    /** experienceProgress (0..1) and experienceLevel */
    public float field_7510;
    public int field_7520;

    /** isInCreativeMode */
    public boolean method_56992() {
        return this.method_31549().field_7477;
    }

    @Override
    public String method_5820() {
        return this.profile.name();
    }

    public class_1702 method_7344() {
        return this.hunger;
    }

    /** The main hand is the selected hotbar slot. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return slot == class_1304.field_6173 ? this.inventory.method_7391() : super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) this.inventory.method_5447(this.inventory.method_67532(), stack);
        else super.method_5673(slot, stack);
    }

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        if (profile != null && profile.id() != null) this.uuid = profile.id();
    }

    public GameProfile method_7334() {
        return this.profile;
    }

    /** Stand-in: the player's abilities and spectator flag (the game mode). */
    private final class_1656 abilities = new class_1656();
    public boolean spectator;

    public class_1656 method_31549() {
        return this.abilities;
    }

    public boolean method_7325() {
        return this.spectator;
    }

    /** getName: the profile's name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(this.profile.name());
    }

    public class_1661 method_31548() {
        return this.inventory;
    }

    /** attack: the target takes a hit. */
    public void method_7324(class_1297 target) {
        if (target instanceof class_1309 living) {
            living.method_6033(living.method_6032() - 1.0F);
            living.method_5711((byte) 2);
        }
    }

    /** dropSelectedItem(entireStack) */
    public boolean method_7290(boolean entireStack) {
        return false;
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    private final class_1796 itemCooldownManager = new class_1796();

    public class_1796 method_7357() {
        return this.itemCooldownManager;
    }

    /** tick: the entity tick, then the item cooldowns count down */
    @Override
    public void method_5773() {
        super.method_5773();
        this.itemCooldownManager.method_7903();
    }

    /** getAttackCooldownProgress */
    public float method_7261(float baseTime) {
        return 1.0F;
    }
}
