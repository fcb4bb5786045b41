// Stand-in for the game's class_3417 (SoundEvents); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14671 = new class_3414(class_2960.method_60656("entity.ender_dragon.growl"));
    public static final class_3414 field_15016 = new class_3414(class_2960.method_60656("entity.player.attack.strong"));
}
