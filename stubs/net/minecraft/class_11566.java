// Stand-in for the game's class_11566 (the context an item is held in); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_11566 {
    class_1309 method_72393();
}
