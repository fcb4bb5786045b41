// Stand-in for the game's class_11659 (OrderedRenderCommandQueue, where renderers submit draws); not served, so written here
// from the mod's calls and the mixins' targets.
package net.minecraft;

public interface class_11659 {
    /** submitModelPart */
    void method_73491(class_630 part, class_4587 matrices, class_1921 layer, int light, int overlay, class_1058 sprite);

    /** submitModel */
    <S> void method_73490(class_3879 model, S state, class_4587 matrices, class_1921 layer, int light, int overlay, int color, class_1058 sprite, int outlineColor, class_11683.class_11792 crumbling);

    /** submitCustom: draws with a callback into the layer's buffer */
    default void method_73483(class_4587 matrices, class_1921 layer, class_11660 renderer) {
    }

    /** Stand-in for the custom-geometry callback. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 entry, class_4588 consumer);
    }
}
