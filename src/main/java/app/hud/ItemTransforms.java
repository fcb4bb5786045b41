package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/** Per-hand item placement for the 3D hands: the stack it was last asked for. */
@Environment(EnvType.CLIENT)
public final class ItemTransforms implements ItemTraits {
    private class_1799 stack = class_1799.field_8037;

    public final ItemTransforms forStack(class_1799 stack) {
        this.stack = stack;
        return this;
    }

    public final class_1799 getStack() {
        return this.stack;
    }

    /** Any non-empty stack can be placed in the 3D hands. */
    public static boolean supportsStack(class_1799 stack) {
        return !stack.method_7960();
    }
}
