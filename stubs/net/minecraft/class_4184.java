// Stand-in for the game's class_4184 (Camera); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4184 {
    private class_1297 focused;

    /** getFocusedEntity */
    public class_1297 method_19331() {
        return this.focused;
    }

    /** Stand-in: the camera follows this entity. */
    public void setFocused(class_1297 entity) {
        this.focused = entity;
    }

    /** the camera position: the focused entity's eyes */
    public class_243 method_71156() {
        return this.focused == null ? class_243.field_1353 : new class_243(this.focused.method_23317(), this.focused.method_23320(), this.focused.method_23321());
    }

    private float yaw;
    private float pitch;

    /** update: follows the entity and takes its rotation, riding a minecart in a branch of its own (the game's also asks that the minecart moves under the new minecart controller) */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.setFocused(focusedEntity);
        if (focusedEntity == null) return;
        if (focusedEntity.method_5854() instanceof class_1688) {
            this.method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        } else {
            this.method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        }
    }

    /** setRotation */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** yaw */
    public float method_19330() {
        return this.yaw;
    }

    /** pitch */
    public float method_19329() {
        return this.pitch;
    }

    /** the look direction */
    public org.joml.Vector3f method_19335() {
        double yaw = Math.toRadians(this.method_19330()), pitch = Math.toRadians(this.method_19329());
        return new org.joml.Vector3f((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
    }

    /** the camera's up direction */
    public org.joml.Vector3f method_19336() {
        org.joml.Vector3f forward = this.method_19335();
        return forward.cross(this.method_35689(), new org.joml.Vector3f()).normalize();
    }

    /** the camera's left direction */
    public org.joml.Vector3f method_35689() {
        double yaw = Math.toRadians(this.method_19330());
        return new org.joml.Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
    }


    /** the camera's rotation, from its yaw and pitch */
    public org.joml.Quaternionf method_23767() {
        return new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-this.method_19330()), (float) Math.toRadians(this.method_19329()), 0.0F);
    }

    /** isThirdPerson: the options' perspective is not first person */
    public boolean method_19333() {
        class_310 client = class_310.method_1551();
        return client != null && !client.field_1690.method_31044().method_31034();
    }

    /** Stand-in: the fluid the camera is in. */
    public class_5636 submersion = class_5636.field_60563;

    /** getSubmersionType */
    public class_5636 method_19334() {
        return this.submersion;
    }
}
