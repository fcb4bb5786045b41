// Stand-in for the game's class_1294 (StatusEffects); not served, so written here from the mod's calls.
package net.minecraft;

/**
 * Direct holders of bare effects, not registered entries as in the game.
 */
public class class_1294 {
    public static final class_6880<class_1291> field_5903 = class_6880.method_40223(new class_1291("hunger"));
    public static final class_6880<class_1291> field_5905 = class_6880.method_40223(new class_1291("invisibility"));
    public static final class_6880<class_1291> field_5910 = class_6880.method_40223(new class_1291("strength"));
    public static final class_6880<class_1291> field_5911 = class_6880.method_40223(new class_1291("weakness"));
    public static final class_6880<class_1291> field_5919 = class_6880.method_40223(new class_1291("blindness"));
    public static final class_6880<class_1291> field_5925 = class_6880.method_40223(new class_1291("night_vision"));
    public static final class_6880<class_1291> field_38092 = class_6880.method_40223(new class_1291("darkness"));
}
