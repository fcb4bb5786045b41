// Stand-in for the game's class_702 (ParticleManager); not served, so written here from the mixins' targets. Keeps the particles added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();

    /** addParticle */
    public class_703 method_3056(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_703 particle = new class_703(effect);
        this.particles.add(particle);
        return particle;
    }
}
