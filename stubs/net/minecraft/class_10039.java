// Stand-in for the game's class_10039 (ItemEntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10039 extends class_10428 {
    public float field_53435;
}
