// Stand-in for the game's class_777 (BakedQuad); not served, so written here from the mod's calls.
package net.minecraft;

public class class_777 {

    /** Stand-in: tinted, and drawn emissive. */
    public boolean tinted, emissive;

    /** hasTint */
    public boolean method_3360() {
        return this.tinted;
    }

    /** emissive */
    public boolean comp_3725() {
        return this.emissive;
    }
}
