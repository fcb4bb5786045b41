// Stand-in for the game's class_4185 (ButtonWidget); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4185 extends class_339 {
    public class_4185(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
