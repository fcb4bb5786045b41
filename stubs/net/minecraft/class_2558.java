// Stand-in for the game's class_2558 (a chat click event); not served, so written here from the mod's calls.
package net.minecraft;

import java.nio.file.Path;

public interface class_2558 {
    /** Opens a file. */
    record class_10607(Path path) implements class_2558 {
    }
}
