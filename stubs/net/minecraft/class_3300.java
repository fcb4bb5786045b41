// Stand-in for the game's class_3300 (the resource manager); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.Optional;

public class class_3300 {
    /** getResource: assets/<namespace>/<path> on the classpath, or empty. */
    public Optional<class_3298> method_14486(class_2960 id) {
        String path = "/assets/" + id.method_12836() + "/" + id.method_12832();
        return class_3300.class.getResource(path) == null ? Optional.empty() : Optional.of(new class_3298(path));
    }

    /** open: the resource's bytes (ResourceFactory's default). */
    public java.io.InputStream open(class_2960 id) throws java.io.IOException {
        return method_14486(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString())).method_14482();
    }
}
