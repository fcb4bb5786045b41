// Stand-in for the game's class_3298 (a resource of a resource pack); not served, so written here from the mod's calls.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
    private final String path;

    public class_3298(String path) {
        this.path = path;
    }

    /** getInputStream: the resource's bytes, read from the classpath. */
    public InputStream method_14482() throws IOException {
        InputStream in = class_3298.class.getResourceAsStream(this.path);
        if (in == null) throw new IOException("missing resource " + this.path);
        return in;
    }
}
