// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback; not served, so written here from the mod's calls
// (ClientEntrypoint). The game stand-in's living entity renderer (class_922) fires it as it is built.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_922;

@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(list -> (type, renderer, helper, context) -> list.forEach(h -> h.registerRenderers(type, renderer, helper, context)));

    /** entityType: the stand-in has no entity types, so it is null. */
    void registerRenderers(Object entityType, class_922<?, ?, ?> entityRenderer, RegistrationHelper registrationHelper, class_5617.class_5618 context);

    @FunctionalInterface
    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
