// Stand-in for the game's class_12078 (the world border's render state); not served, so written here from OverlayHooks' target.
package net.minecraft;

public class class_12078 {
}
