// Stand-in for Sodium's DefaultChunkRenderer; not served, so written here from the terrain renderer's call and ChunkAnimator's
// mixin target. A region's draw sets its offset and sends no vertices.
package net.caffeinemc.mods.sodium.client.render.chunk;

import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;

public class DefaultChunkRenderer {
    /** render: each region in turn with the bound terrain program (Sodium's takes its render lists, pass and fog) */
    public void render(ChunkShaderInterface shader, Iterable<RenderRegion> regions, CameraTransform camera) {
        for (RenderRegion region : regions) setModelMatrixUniforms(shader, region, camera);
    }

    /** the region's origin relative to the camera */
    private static void setModelMatrixUniforms(ChunkShaderInterface shader, RenderRegion region, CameraTransform camera) {
        shader.setRegionOffset((float) (region.getChunkX() * 16 - camera.x), (float) (region.getChunkY() * 16 - camera.y), (float) (region.getChunkZ() * 16 - camera.z));
    }
}
