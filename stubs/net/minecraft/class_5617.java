// Stand-in for the game's class_5617 (EntityRendererFactory) and its class_5618 (Context); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_5617 {
    class class_5618 {
    }
}
