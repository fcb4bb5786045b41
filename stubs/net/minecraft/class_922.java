// Stand-in for the game's class_922 (LivingEntityRenderer); not served, so written here from the mixins' targets.
package net.minecraft;

public class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    /** features: the layers drawn after the model */
    protected final java.util.List<class_3887<S, M>> field_4738 = new java.util.ArrayList<>();

    @SuppressWarnings("unchecked")
    protected class_922(class_5617.class_5618 context, M model) {
        super(context);
        this.field_4737 = model;
        net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(null, this, feature -> this.method_4046((class_3887<S, M>) feature), context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public S createRenderState() {
        return (S) new class_10042();
    }

    @Override
    public void method_62354(T entity, S state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.field_53460 = entity.field_6235 > 0;
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        this.method_4054(state, matrices, queue, camera);
    }

    /** render: the model (when visible) in its hurt overlay and tint, then the features, then the label. */
    public void method_4054(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        if (this.method_62483(state)) {
            class_1921 layer = this.method_24302(state, true, false, false);
            int overlay = method_23622(state, 0.0F);
            int color = this.method_62484(state);
            queue.method_73490(this.field_4737, state, matrices, layer, state.field_61820, overlay, color, null, state.field_61821, null);
        }
        for (class_3887<S, M> feature : this.field_4738) feature.method_4199(matrices, queue, state.field_61820, state, 0.0F, 0.0F);
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }

    /** getModel */
    @Override
    public M method_4038() {
        return this.field_4737;
    }

    /** addFeature */
    protected final boolean method_4046(class_3887<S, M> feature) {
        return this.field_4738.add(feature);
    }

    /** getRenderLayer: the model's layer on the entity's texture while its body shows */
    protected class_1921 method_24302(S state, boolean showBody, boolean translucent, boolean showOutline) {
        return showBody ? this.field_4737.method_23500(this.method_3885(state)) : null;
    }

    /** getTexture: the stand-in's creatures share one (blank) texture */
    public class_2960 method_3885(S state) {
        return class_2960.method_60656("textures/entity/creature.png");
    }

    /** isVisible */
    protected boolean method_62483(S state) {
        return true;
    }

    /** the model's tint colour */
    protected int method_62484(S state) {
        return -1;
    }

    /** getOverlay: the red hurt overlay */
    public static int method_23622(class_10042 state, float whiteOverlayProgress) {
        return class_4608.method_23624(whiteOverlayProgress, state.field_53460);
    }
}
