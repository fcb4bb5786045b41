// Stand-in for the game's class_12077 (the frame's rain and snow, as the world renderer gathers it for the rain and snow
// renderer); not served, so written here from that renderer's signature.
package net.minecraft;

public class class_12077 {
    /** Stand-in: how strongly it rains or snows this frame (the world's rain gradient). */
    public float intensity;
}
