/*
 * Derives a set of default vertex methods from the one abstract method, emitVertex, that an
 * implementer supplies. Double overloads narrow to float, Identity variants pass the shared
 * IDENTITY matrix, and Flat variants fix z at 0, so each path ends in one emitVertex call.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public interface VertexEmitter {
    void emitVertex(Matrix4f matrix, float x, float y, float z);

    default void emitVertexAt(Matrix4f matrix, double x, double y, double z) {
        emitVertex(matrix, (float) x, (float) y, (float) z);
    }

    default void emitVertexIdentity(float x, float y, float z) {
        emitVertex(IDENTITY, x, y, z);
    }

    default void emitVertexIdentityAt(double x, double y, double z) {
        emitVertexIdentity((float) x, (float) y, (float) z);
    }

    default void emitFlatVertex(Matrix4f matrix, float x, float y) {
        emitVertex(matrix, x, y, 0.0F);
    }

    default void emitFlatVertexAt(Matrix4f matrix, double x, double y) {
        emitFlatVertex(matrix, (float) x, (float) y);
    }

    default void emitFlatVertexIdentity(float x, float y) {
        emitFlatVertex(IDENTITY, x, y);
    }

    default void emitFlatVertexIdentityAt(double x, double y) {
        emitFlatVertexIdentity((float) x, (float) y);
    }

    // The names callers use to draw a built object at (x, y).
    default void render(Matrix4f matrix, float x, float y) {
        emitFlatVertex(matrix, x, y);
    }

    default void draw(Matrix4f matrix, float x, float y) {
        emitFlatVertex(matrix, x, y);
    }

    default void drawAt(Matrix4f matrix, float x, float y) {
        emitFlatVertex(matrix, x, y);
    }

    /**
     * One shared mutable Matrix4f, implicitly public static final, created as the identity;
     * changing its contents affects every Identity call.
     */
    static final Matrix4f IDENTITY = new Matrix4f();
}
