// Stand-in for the game's class_2246 (Blocks); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_16332 = new class_2248("bell");
    public static final class_2248 field_10477 = new class_2248("snow");
    public static final class_2248 field_28680 = new class_2248("powder_snow");
}
