// Stand-in for the game's class_11246 (GuiRenderState, what the GUI drew this frame); not served, so written here from the mod's calls.
package net.minecraft;

public class class_11246 {
    /** Stand-in: the special elements (own renderers) added this frame. */
    public final java.util.List<class_11256> specialElements = new java.util.ArrayList<>();

    /** clear */
    public void method_70926() {
        this.specialElements.clear();
    }

    /** addSpecialElement */
    public void method_70922(class_11256 element) {
        this.specialElements.add(element);
    }
}
