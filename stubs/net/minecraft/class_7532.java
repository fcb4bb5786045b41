// Stand-in for the game's class_7532 (PlayerSkinDrawer); not served, so written here from PlayerListHook's target.
package net.minecraft;

public class class_7532 {
    /** draws a player's head */
    public static void method_44445(class_332 context, class_2960 texture, int x, int y, int size, boolean hatVisible, boolean upsideDown, int color) {
    }
}
