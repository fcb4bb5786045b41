// Stand-in for the game's class_897 (EntityRenderer); not served, so written here from the mixins' targets and the mod's calls.
package net.minecraft;

public class class_897<T extends class_1297, S extends class_10017> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** Stand-in: a new render state for this renderer. */
    @SuppressWarnings("unchecked")
    public S createRenderState() {
        return (S) new class_10017();
    }

    /** updateRenderState */
    public void method_62354(T entity, S state, float tickDelta) {
        state.field_53328 = entity.field_6012 + tickDelta;
        state.label = this.method_3921(entity, 0.0) ? class_2561.method_43470(entity.getClass().getSimpleName()) : null;
    }

    /** render: the base draws the name label. */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        if (state.label != null) this.method_3926(state, matrices, queue, camera);
    }

    /** renderLabelIfPresent */
    protected void method_3926(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {
    }

    /** hasLabel */
    protected boolean method_3921(T entity, double squaredDistanceToCamera) {
        return entity instanceof class_1657;
    }

    /** getAndUpdateRenderState */
    public final S method_62425(T entity, float tickDelta) {
        S state = this.createRenderState();
        this.method_62354(entity, state, tickDelta);
        return state;
    }
}
