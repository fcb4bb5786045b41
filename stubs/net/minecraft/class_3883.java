// Stand-in for the game's class_3883 (FeatureRendererContext: the renderer a feature layer belongs to); not served, so written
// here from the mod's calls (PlayerItemsLayer).
package net.minecraft;

public interface class_3883<S extends class_10017, M extends class_583<? super S>> {
    /** getModel */
    M method_4038();
}
