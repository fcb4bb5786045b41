package BelriVik.Mixins.Access;

import net.minecraft.class_1297;

/** Implemented on entity renderers by EntityRendererLabelHook: whether the entity shows a name label. */
public interface EntityRendererLabelInvoker {
    boolean belrivik$hasLabel(class_1297 entity, double distance);
}
