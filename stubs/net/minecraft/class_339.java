// Stand-in for the game's class_339 (ClickableWidget); not served, so written here from the mod's calls.
package net.minecraft;

public class class_339 {
    public boolean field_22763 = true;
    protected int x, y, width, height;

    public class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int method_46426() {
        return this.x;
    }

    public int method_46427() {
        return this.y;
    }

    public int method_25368() {
        return this.width;
    }

    public int method_25364() {
        return this.height;
    }
}
