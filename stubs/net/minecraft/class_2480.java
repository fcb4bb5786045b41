// Stand-in for the game's class_2480 (ShulkerBoxBlock); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2480 extends class_2248 {
    public class_2480(String id) {
        super(id);
    }
}
