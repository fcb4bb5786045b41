// Stand-in for the game's class_9779 (RenderTickCounter); not served, so written here from the mod's calls.
package net.minecraft;

public class class_9779 {
    private float tickProgress;

    /** Stand-in: one frame per tick, so the progress is always 1. */
    public void advance() {
        this.tickProgress = 1.0F;
    }

    public float method_60637(boolean ignoreFreeze) {
        return this.tickProgress;
    }
}
