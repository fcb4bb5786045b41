// Stand-in for the game's class_11953 (BlockEntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_11953 {
    /** light */
    public int field_62676;
}
