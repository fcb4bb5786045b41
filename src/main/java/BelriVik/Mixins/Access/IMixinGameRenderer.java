package BelriVik.Mixins.Access;

import net.minecraft.class_4184;

/** Implemented on the game renderer by GameRendererHooks: the field of view the world is drawn with. */
public interface IMixinGameRenderer {
    float getFov2(class_4184 camera, float tickDelta, boolean changingFov);
}
