// Stand-in for Sodium's RenderRegion (8x4x8 sections drawn together); Sodium is not served, so written here from the mod's calls.
package net.caffeinemc.mods.sodium.client.render.chunk.region;

import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;

public class RenderRegion {
    private final int chunkX, chunkY, chunkZ;
    private final RenderSection[] sections = new RenderSection[256];

    public RenderRegion(int chunkX, int chunkY, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() { return chunkX; }
    public int getChunkY() { return chunkY; }
    public int getChunkZ() { return chunkZ; }
    public RenderSection getSection(int index) { return sections[index]; }
    public void setSection(int index, RenderSection section) { sections[index] = section; }
}
