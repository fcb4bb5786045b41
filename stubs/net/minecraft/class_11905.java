// Stand-in for the game's class_11905 (CharInput); not served, so written here from the mod's calls.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
    /** whether the typed code point is a valid chat character */
    public boolean method_74227() {
        return comp_4793 >= 32 && comp_4793 != 127 && comp_4793 != 167;
    }

    /** the typed character as a string */
    public String method_74226() {
        return Character.toString(comp_4793);
    }
}
