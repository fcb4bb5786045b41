// Stand-in for the game's class_4587 (MatrixStack) and its class_4665 (Entry); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.ArrayDeque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final ArrayDeque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        this.stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 top = this.stack.peek();
        this.stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        this.stack.pop();
    }

    public class_4665 method_23760() {
        return this.stack.peek();
    }

    public void method_46416(float x, float y, float z) {
        this.stack.peek().position.translate(x, y, z);
    }

    public void method_22904(double x, double y, double z) {
        this.method_46416((float) x, (float) y, (float) z);
    }

    /**
     * Scales only the position matrix; the game's stack also adjusts the normal matrix by the
     * inverse scale so that normals stay correct.
     */
    public void method_22905(float x, float y, float z) {
        this.stack.peek().position.scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) {
        this.stack.peek().position.rotate(rotation);
        this.stack.peek().normal.rotate(rotation);
    }

    /** multiplyPositionMatrix */
    public void method_34425(Matrix4f matrix) {
        this.stack.peek().position.mul(matrix);
    }

    /** rotate around a point */
    public void method_49278(Quaternionf rotation, float x, float y, float z) {
        this.stack.peek().position.rotateAround(rotation, x, y, z);
        this.stack.peek().normal.rotate(rotation);
    }

    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return this.position;
        }

        public Matrix3f method_23762() {
            return this.normal;
        }

        /** transformNormal */
        public org.joml.Vector3f method_56820(float x, float y, float z, org.joml.Vector3f out) {
            return this.normal.transform(x, y, z, out).normalize();
        }
    }
}
