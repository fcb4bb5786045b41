// Stand-in for the game's class_11940 (the particle submitter that skips particles out of view); not served, so written here from ParticleOcclusionHooks' target.
package net.minecraft;

public class class_11940 {
    /** counts the particles in view */
    public int method_74276(class_4604 frustum, java.util.List<double[]> positions) {
        int visible = 0;
        for (double[] p : positions) if (frustum.method_74404(p[0], p[1], p[2])) visible++;
        return visible;
    }
}
