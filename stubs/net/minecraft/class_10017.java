// Stand-in for the game's class_10017 (EntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10017 {
    public float field_53328;
    public int field_61820 = 0xF000F0;
    public int field_61821;
    /** squaredDistanceToCamera: callers compare it with a squared range and pass it to ModuleOverrides.isExcluded(double). */
    public double field_53332;
    /** Stand-in: the name label to draw, or null. */
    public class_2561 label;
    /** invisible */
    public boolean field_53333;
}
