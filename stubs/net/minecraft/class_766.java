// Stand-in for the game's class_766 (the rotating panorama renderer behind the title and options screens); not served, so
// written here from the mod's calls.
package net.minecraft;

public class class_766 {
    /** Stand-in: how many times the panorama was drawn. */
    public int draws;

    /** render the panorama over the whole width x height */
    public void method_3317(class_332 context, int width, int height, boolean rotate) {
        this.draws++;
    }
}
