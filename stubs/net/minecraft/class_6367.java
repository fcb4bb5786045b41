// Stand-in for the game's class_6367 (SimpleFramebuffer); not served, so written here from the mod's calls. No GPU storage.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean useDepth) {
        super(label, width, height, useDepth);
    }
}
