package BelriVik.Mixins.Access;

/** Implemented on item entity render states by ItemEntityRenderStateMixin: the item physics values for one frame. */
public interface IItemPhysicsState {
    boolean belrivik$onGround();

    float belrivik$speed();

    float belrivik$spin();

    float belrivik$settle();

    float belrivik$liteYaw();

    float belrivik$liteRotation();

    boolean belrivik$liteLowered();

    void belrivik$captureLite(float yaw, float rotation, boolean lowered);

    void belrivik$capture(boolean onGround, float speed, float age, float[] tumble);
}
