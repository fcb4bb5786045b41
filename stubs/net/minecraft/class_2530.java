// Stand-in for the game's class_2530 (TntBlock); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2530 extends class_2248 {
    public class_2530(String id) {
        super(id);
    }
}
