// Stand-in for the game's class_308 (DiffuseLighting) and its class_11274 (lighting set); not served, so written here from the mod's calls (WardrobeRenderer).
package net.minecraft;

public class class_308 {
    /** Stand-in: the lighting set chosen last. */
    public class_11274 current;

    /** setShaderLights */
    public void method_71034(class_11274 type) {
        this.current = type;
    }

    public enum class_11274 {
        /** entities drawn in the GUI */
        field_60028
    }
}
