// Stand-in for the game's class_10042 (LivingEntityRenderState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_10042 extends class_10017 {
    public boolean field_53460;
    /** invisible to the player (drawn see-through) */
    public boolean field_53461;
}
