// Stand-in for the game's class_2398 (ParticleTypes); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11205 = new class_2400();
    public static final class_2400 field_11208 = new class_2400();
    public static final class_2400 field_11209 = new class_2400();
    public static final class_2400 field_11227 = new class_2400();
}
