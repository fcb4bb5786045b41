// Stand-in for the game's class_9463 (an item kind the mod tells apart with instanceof); not served, so written here from the mod's calls.
package net.minecraft;

public class class_9463 extends class_1792 {
    public class_9463(String id) {
        super(id);
    }
}
