// Stand-in for the game's class_9976 (the rain and snow renderer); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_9976 {
    /** Stand-in: how many frames drew rain or snow. */
    public int drawn;

    /** renderPrecipitation: rain and snow around the camera while it rains */
    public void method_62320(class_4597 vertexConsumers, class_243 cameraPos, class_12077 state) {
        if (state.intensity > 0.0F) this.drawn++;
    }
}
