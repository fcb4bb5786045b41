// Stand-in for the game's class_7610 (MessageChain) and its class_7612 (Packer); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7610 {
    @FunctionalInterface
    public interface class_7612 {
        class_7469 pack(class_7608 body);
    }
}
