package app.hud;

import org.joml.Matrix4f;

/** Keeps the inverse of the last matrix asked for, so an unchanged matrix is not inverted again. */
public final class InverseMatrixCache {
    private final Matrix4f source = new Matrix4f();
    private final Matrix4f inverse = new Matrix4f();
    private boolean valid;

    public Matrix4f getCachedInverse(Matrix4f matrix) {
        if (!valid || !source.equals(matrix)) {
            source.set(matrix);
            inverse.set(matrix).invert();
            valid = true;
        }
        return inverse;
    }
}
