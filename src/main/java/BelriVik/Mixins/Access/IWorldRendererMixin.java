package BelriVik.Mixins.Access;

import net.minecraft.class_4604;

/** Implemented on the world renderer by WorldRendererFrustumHook: the frustum of the last frame. */
public interface IWorldRendererMixin {
    class_4604 getFrustum();
}
