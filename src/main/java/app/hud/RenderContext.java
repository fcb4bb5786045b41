/*
 * Mutable holder for the current class_9779 and class_4587 values, which update sets together and
 * the getters read back. getTickDelta and getTickCounter return the same field.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class RenderContext extends FlagState {
    private class_9779 tickDelta;
    private class_4587 matrices;

    public final void update(final class_9779 tickDelta,
            final class_4587 matrices) {
        this.tickDelta = tickDelta;
        this.matrices = matrices;
    }

    public final class_9779 getTickDelta() {
        return tickDelta;
    }

    public final class_9779 getTickCounter() {
        return tickDelta;
    }

    public final class_4587 getMatrices() {
        return matrices;
    }
}
