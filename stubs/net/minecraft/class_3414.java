// Stand-in for the game's class_3414 (SoundEvent); not served, so written here from the mod's calls.
package net.minecraft;

public record class_3414(class_2960 comp_3319) {
    /** of: a sound event by its id */
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }
}
