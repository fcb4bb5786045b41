package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

/** The stack one hand held when PlayerSnapshot.setPlayer last ran. */
@Environment(EnvType.CLIENT)
public final class ItemSnapshot implements ItemTraits {
    private class_1799 stack = class_1799.field_8037;

    public final void setStack(class_1799 stack) {
        this.stack = stack;
    }

    public final class_1799 getStack() {
        return this.stack;
    }
}
