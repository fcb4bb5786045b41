// Stand-in for the game's class_703 (Particle); not served, so written here from the mod's calls.
package net.minecraft;

public class class_703 {
    public final class_2394 effect;

    public class_703(class_2394 effect) {
        this.effect = effect;
    }
}
