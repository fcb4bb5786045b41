// Stand-in for Fabric API's SpecialGuiElementRegistry; not served, so written here from the mod's calls (WardrobeRenderer).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11239;
import net.minecraft.class_310;
import net.minecraft.class_4597;

public final class SpecialGuiElementRegistry {
    /** The factories registered so far; the GUI renderer stand-in may build its renderers from them. */
    public static final List<Factory> FACTORIES = new ArrayList<>();

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }

    public interface Factory {
        class_11239<?> createSpecialRenderer(Context context);
    }

    public interface Context {
        class_310 client();

        class_4597.class_4598 vertexConsumers();
    }

    private SpecialGuiElementRegistry() {
    }
}
