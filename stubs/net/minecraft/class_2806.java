// Stand-in for the game's class_2806 (ChunkStatus); not served, so written here from the mod's calls.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_12803 = new class_2806();
}
