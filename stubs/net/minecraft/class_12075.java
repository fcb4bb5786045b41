// Stand-in for the game's class_12075 (CameraRenderState); not served, so written here from the mixins' targets.
package net.minecraft;

public class class_12075 {
    /** the camera's orientation */
    public org.joml.Quaternionf field_63081 = new org.joml.Quaternionf();
}
