/*
 * Answers per-block opacity queries for BlockRaycast by reading block states directly from the
 * client world's loaded chunk sections. The section array of the last chunk column looked up is
 * cached along with that column's coordinates, so a run of queries inside one column costs a
 * single chunk fetch. A query in any other column replaces the cache. Unloaded columns, heights
 * outside the section array, and null or empty sections all count as not opaque.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2791;
import net.minecraft.class_2802;
import net.minecraft.class_2806;
import net.minecraft.class_2826;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
public final class ChunkOccluder implements BlockRaycast.Occluder {
    private final class_2802 chunkSource;
    private class_2826[] sections;
    private int minSectionY;
    /**
     * Integer.MIN_VALUE can never equal x >> 4 for an int x, so the first query always loads a
     * column.
     */
    private int lastChunkX = Integer.MIN_VALUE;
    private int lastChunkZ = Integer.MIN_VALUE;

    public ChunkOccluder(class_638 world) {
        this.chunkSource = world.method_2935();
    }

    @Override
    public final boolean opaque(int x, int y, int z) {
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        if (chunkX != this.lastChunkX || chunkZ != this.lastChunkZ) {
            this.lastChunkX = chunkX;
            this.lastChunkZ = chunkZ;
            class_2791 chunk = this.chunkSource.method_12121(chunkX, chunkZ, class_2806.field_12803, false);
            // The new coordinates stay cached with null sections, so later queries in the same
            // missing column return false without fetching again.
            if (chunk == null) {
                this.sections = null;
                return false;
            }
            this.sections = chunk.method_12006();
            this.minSectionY = chunk.method_31607() >> 4;
        }
        class_2826[] localSections = this.sections;
        if (localSections == null) {
            return false;
        }
        // Arithmetic shifts floor negative values. For example, y = -60 with a chunk bottom of -64
        // gives -4 - (-4) = index 0, and x = -1 maps to column -1 with local offset 15.
        int sectionIndex = (y >> 4) - this.minSectionY;
        if (sectionIndex < 0 || sectionIndex >= localSections.length) {
            return false;
        }
        class_2826 section = localSections[sectionIndex];
        if (section == null || section.method_38292()) {
            return false;
        }
        return section.method_12254(x & 0xF, y & 0xF, z & 0xF).method_26216();
    }
}
