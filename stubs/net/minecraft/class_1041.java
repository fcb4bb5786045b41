// Stand-in for the game's class_1041 (Window); not served, so written here from the mod's calls. A 854x480 window at scale 2;
// the handle is 0 unless the launcher opened a real GLFW window and set it.
package net.minecraft;

public class class_1041 {
    public long handle;
    private int width = 854, height = 480;
    private double scale = 2.0;

    public long method_4490() {
        return this.handle;
    }

    public int method_4480() {
        return this.width;
    }

    public int method_4507() {
        return this.height;
    }

    public int method_4486() {
        return (int) Math.ceil(this.width / this.scale);
    }

    public int method_4502() {
        return (int) Math.ceil(this.height / this.scale);
    }

    /** getScaleFactor: a whole number, as callers store it in an int (WardrobeRenderer). */
    public int method_4495() {
        return (int) this.scale;
    }

    /** framebuffer width */
    public int method_4489() {
        return this.width;
    }

    /** framebuffer height */
    public int method_4506() {
        return this.height;
    }

    /** calculateScaleFactor: 0 means the largest scale that keeps 320x240 of GUI space. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int scale = 1;
        while (scale != guiScale && scale < method_4480() && scale < method_4507() && method_4480() / (scale + 1) >= 320 && method_4507() / (scale + 1) >= 240) scale++;
        if (forceUnicodeFont && scale % 2 != 0) scale++;
        return scale;
    }

    /** Stand-in: the monitor's refresh rate. */
    public int refreshRate = 60;

    /** getRefreshRate */
    public int method_22092() {
        return this.refreshRate;
    }
}
