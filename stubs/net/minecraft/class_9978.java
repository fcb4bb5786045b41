// Stand-in for the game's class_9978 (the world border renderer); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_9978 {
    public int drawn;

    /** render */
    public void method_62322(class_12078 state, class_243 cameraPos, double viewDistanceBlocks, double farPlaneDistance) {
        this.drawn++;
    }
}
