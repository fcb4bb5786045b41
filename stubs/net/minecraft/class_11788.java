// Stand-in for the game's class_11788 (the batching command queue); not served, so written here from the mixins' targets.
// Keeps only the number of draws submitted.
package net.minecraft;

public class class_11788 implements class_11659 {
    public int submitted;

    @Override
    public void method_73491(class_630 part, class_4587 matrices, class_1921 layer, int light, int overlay, class_1058 sprite) {
        this.submitted++;
    }

    @Override
    public <S> void method_73490(class_3879 model, S state, class_4587 matrices, class_1921 layer, int light, int overlay, int color, class_1058 sprite, int outlineColor, class_11683.class_11792 crumbling) {
        this.submitted++;
        if (layer != null) this.models.merge(layer.toString(), 1, Integer::sum);
        this.lastOverlay = overlay;
        this.lastColor = color;
    }

    /** Stand-in: the models submitted, counted by the name of their layer. */
    public final java.util.Map<String, Integer> models = new java.util.HashMap<>();

    /** Stand-in: the overlay and tint of the last model submitted. */
    public int lastOverlay, lastColor;

    /** Stand-in: the vertices custom geometry wrote. */
    public final class_287 custom = new class_287();

    /** submitCustom: the callback writes its geometry at once */
    @Override
    public void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 renderer) {
        this.submitted++;
        renderer.render(matrices.method_23760(), this.custom);
    }

    /** submit a layer's quads */
    public void method_73480(class_4587 matrices, class_1921 layer) {
        this.submitted++;
    }

    /** submit a layer's custom geometry */
    public void method_73494(class_4587 matrices, class_1921 layer, int light) {
        this.submitted++;
    }
}
