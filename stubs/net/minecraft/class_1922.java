// Stand-in for the game's class_1922 (BlockView); not served, so written here from the mod's calls (autoreg). The world implements it.
package net.minecraft;

public interface class_1922 {
    /** raycast */
    class_3965 method_17742(class_3959 context);
}
