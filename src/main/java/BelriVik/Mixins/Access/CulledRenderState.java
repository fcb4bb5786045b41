package BelriVik.Mixins.Access;

/** Implemented on entity render states by ModelHiddenStateHook: whether the model is hidden (label only). */
public interface CulledRenderState {
    boolean belrivik$modelHidden();

    void belrivik$setModelHidden(boolean hidden);
}
