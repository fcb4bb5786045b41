// Stand-in for the game's class_1771 (EggItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1771 extends class_1792 {
    public class_1771(String id) {
        super(id);
    }
}
