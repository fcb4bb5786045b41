// Stand-in for the game's class_979 (ElytraFeatureRenderer); not served, so written here from ElytraFeatureRendererHook's target.
package net.minecraft;

public class class_979 {
    public void method_17161(class_4587 matrices, class_11659 queue, int light, class_10034 state, float limbAngle, float limbDistance) {
    }
}
