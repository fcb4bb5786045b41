/*
 * Checks whether a 16-block section, given in section coordinates, passes Sodium's renderer
 * visibility test, and counts it visible when no renderer instance exists.
 */
package client;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;

public final class ChunkVisibility {
    private ChunkVisibility() {
    }

    // without Sodium's renderer every section counts as visible
    public static boolean isChunkVisible(int chunkX, int chunkY, int chunkZ) {
        SodiumWorldRenderer renderer = SodiumWorldRenderer.instanceNullable();
        if (renderer == null) {
            return true;
        }

        double minX = chunkX << 4;
        double minY = chunkY << 4;
        double minZ = chunkZ << 4;
        // Shifting by 4 gives the section's block origin, and the box is inset one block per side:
        // section (1,0,2) tests x 17..31, y 1..15, z 33..47.
        return renderer.isBoxVisible(minX + 1.0, minY + 1.0, minZ + 1.0, minX + 15.0, minY + 15.0, minZ + 15.0);
    }
}
