// Stand-in for the game's class_11247 (the render state of a text drawn on the GUI); not served, so written here from the mod's
// calls.
package net.minecraft;

import org.joml.Matrix3x2f;

public record class_11247(class_327 textRenderer, class_5481 text, Matrix3x2f pose, int x, int y, int color, int backgroundColor,
        boolean shadow, boolean trimmed, class_8030 clip) {
}
