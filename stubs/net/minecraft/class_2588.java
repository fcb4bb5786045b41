// Stand-in for the game's class_2588 (TranslatableTextContent); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2588 implements class_7417 {
    private final String key;

    public class_2588(String key) {
        this.key = key;
    }

    /** getKey */
    public String method_11022() {
        return this.key;
    }
}
