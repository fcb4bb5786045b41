// Stand-in for the game's class_374 (ToastManager); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_374 {
    /** draw */
    public void method_1996(class_332 context) {
    }
}
