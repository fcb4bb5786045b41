/*
 * Collects the transform matrices recorded during one item render. It replays them per quad onto a
 * matrix stack by index, clamped to the last entry.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import org.joml.Matrix4f;

/** Per-quad transforms of one captured item render; a quad past the last transform takes the last one. */
@Environment(EnvType.CLIENT)
public final class QuadResult {
    private final List<Matrix4f> transforms = new ArrayList<>();

    public final void add(Matrix4f transform) {
        // The matrix is copied, so later changes to the caller's matrix leave the stored one as it
        // was.
        this.transforms.add(new Matrix4f(transform));
    }

    public final boolean isEmpty() {
        return this.transforms.isEmpty();
    }

    public final void clear() {
        this.transforms.clear();
    }

    public final void applyQuadTransform(int index, class_4587 matrices) {
        if (this.transforms.isEmpty()) return;
        // Post-multiplies the top pose of the stack. For example, with three transforms, index 5
        // uses the third. An empty list leaves the stack untouched.
        matrices.method_23760().method_23761().mul(this.transforms.get(Math.min(index, this.transforms.size() - 1)));
    }
}
