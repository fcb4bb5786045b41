// Stand-in for the game's class_1058 (Sprite); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1058 {
    private class_2960 atlasId = class_2960.method_60656("textures/atlas/blocks.png");
    private float minU, minV, maxU = 1.0F, maxV = 1.0F;

    /** getAtlasId */
    public class_2960 method_45852() { return this.atlasId; }
    /** getMinU / getMinV / getMaxU / getMaxV */
    public float method_4594() { return this.minU; }
    public float method_4593() { return this.minV; }
    public float method_4577() { return this.maxU; }
    public float method_4575() { return this.maxV; }
}
