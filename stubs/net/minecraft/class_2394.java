// Stand-in for the game's class_2394 (ParticleEffect); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
