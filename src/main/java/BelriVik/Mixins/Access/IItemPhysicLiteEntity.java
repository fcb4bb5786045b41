package BelriVik.Mixins.Access;

/** Implemented on item entities by ItemEntityLiteMixin: the item physics state kept per entity. */
public interface IItemPhysicLiteEntity {
    float[] belrivik$tumble();

    float belrivik$liteRotation();

    void belrivik$setLiteRotation(float rotation);
}
