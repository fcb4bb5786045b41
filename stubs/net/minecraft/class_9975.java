// Stand-in for the game's class_9975 (the sky renderer); not served, so written here from SkyRendererHook's targets.
package net.minecraft;

public class class_9975 {
    public int lastTopColor;

    /** renders the top of the sky in a colour */
    public void method_62302(int color) {
        this.lastTopColor = color;
    }

    /** renders the dark lower half */
    public void method_62305() {
    }
}
