// Stand-in for the game's class_11228 (GuiRenderer); not served, so written here from the mixins' targets. No GPU work:
// a frame draws the special elements the GUI state holds with the renderers built from Fabric's SpecialGuiElementRegistry.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;

public class class_11228 {
    public int frames;
    private final class_11246 state;
    private final class_4597.class_4598 vertexConsumers;
    private final java.util.Map<Class<?>, class_11239<?>> renderers = new java.util.HashMap<>();

    public class_11228(class_11246 state, class_4597.class_4598 vertexConsumers) {
        this.state = state;
        this.vertexConsumers = vertexConsumers;
    }

    /** render */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_70890(GpuBufferSlice fog) {
        this.frames++;
        if (this.renderers.isEmpty()) {
            SpecialGuiElementRegistry.Context context = new SpecialGuiElementRegistry.Context() {
                public class_310 client() {
                    return class_310.method_1551();
                }

                public class_4597.class_4598 vertexConsumers() {
                    return class_11228.this.vertexConsumers;
                }
            };
            for (SpecialGuiElementRegistry.Factory factory : SpecialGuiElementRegistry.FACTORIES) {
                class_11239<?> renderer = factory.createSpecialRenderer(context);
                this.renderers.put(renderer.method_70903(), renderer);
            }
        }
        for (class_11256 element : this.state.specialElements) {
            class_11239 renderer = this.renderers.get(element.getClass());
            if (renderer != null) renderer.render(element);
        }
    }
}
