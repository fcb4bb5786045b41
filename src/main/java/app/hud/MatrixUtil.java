/*
 * Converts a draw context's 2D affine pose into a 4×4 matrix for drawing code that takes a
 * Matrix4f.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;

/**
 * Преобразование 2D-матрицы трансформации ({@link Matrix3x2fc})
 * в {@link Matrix4f}.
 */
@Environment(EnvType.CLIENT)
public final class MatrixUtil {
    private MatrixUtil() {}

    public static Matrix4f poseMatrix(class_332 ctx) {
        return toMatrix4f(ctx.method_51448());
    }

    /**
     * JOML takes these arguments column by column, so the 2×2 linear part fills the top-left and
     * m20, m21 become the x and y translation. Z passes through unchanged.
     */
    public static Matrix4f toMatrix4f(Matrix3x2fc m) {
        return new Matrix4f(
                m.m00(), m.m01(), 0f, 0f,
                m.m10(), m.m11(), 0f, 0f,
                0f, 0f, 1f, 0f,
                m.m20(), m.m21(), 0f, 1f
        );
    }

}
