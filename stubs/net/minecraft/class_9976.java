// Stand-in for the game's class_9976 (the rain and snow renderer); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_9976 {
    /** Stand-in: how many frames drew rain or snow. */
    public int drawn;

    /** renderPrecipitation: rain and snow around the camera while it rains */
    public void method_62319(class_1937 world, class_4597 vertexConsumers, int ticks, float tickDelta, class_243 cameraPos) {
        if (world.method_8430(tickDelta) > 0.0F) this.drawn++;
    }
}
