// Stand-in for the game's class_1113 (SoundInstance); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    double method_4784();

    double method_4779();

    double method_4778();
}
