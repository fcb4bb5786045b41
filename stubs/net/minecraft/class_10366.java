// Stand-in for the game's class_10366 (the projection type of RenderSystem); not served, so written here from the mod's calls.
package net.minecraft;

import org.joml.Matrix4f;

public enum class_10366 {
    field_54953, field_54954;

    public void method_65046(Matrix4f matrix, float amount) {
    }
}
