// Stand-in for the game's class_2568 (a chat hover event); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_2568 {
    /** Shows a text. */
    record class_10613(class_2561 value) implements class_2568 {
    }
}
