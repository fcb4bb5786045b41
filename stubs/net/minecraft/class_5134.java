// Stand-in for the game's class_5134 (EntityAttributes); not served, so written here from the mod's calls.
package net.minecraft;

public class class_5134 {
    public static final class_6880<class_1320> field_23724 = class_6880.method_40223(new class_1320("armor", 0.0));
    public static final class_6880<class_1320> field_23721 = class_6880.method_40223(new class_1320("attack_damage", 1.0));
    public static final class_6880<class_1320> field_23725 = class_6880.method_40223(new class_1320("armor_toughness", 0.0));
}
