// Stand-in for the game's class_591 (PlayerEntityModel); not served, so written here from the mod's calls (PlayerItemsLayer).
package net.minecraft;

public class class_591 extends class_583<class_10055> {
    /** head */
    public final class_630 field_3398 = new class_630();
    /** body */
    public final class_630 field_3391 = new class_630();
}
