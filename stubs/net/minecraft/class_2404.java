// Stand-in for the game's class_2404 (FluidBlock); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2404 extends class_2248 {
    public class_2404(String id) {
        super(id);
    }
}
