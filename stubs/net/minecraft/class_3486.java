// Stand-in for the game's class_3486 (FluidTags); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3486 {
    public static final class_6862<class_3611> field_15517 = new class_6862<>("water");
    public static final class_6862<class_3611> field_15518 = new class_6862<>("lava");
}
