// Stand-in for the game's class_4604 (Frustum); not served, so written here from the mod's calls. Everything is visible.
package net.minecraft;

public class class_4604 {
    /** isPointVisible */
    public boolean method_74404(double x, double y, double z) {
        return true;
    }

    /** isVisible */
    public boolean method_23093(class_238 box) {
        return true;
    }
}
