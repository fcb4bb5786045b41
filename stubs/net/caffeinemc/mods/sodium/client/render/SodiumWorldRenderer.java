// Stand-in for Sodium's SodiumWorldRenderer (its terrain renderer); not served, so written here from the mod's calls. There is
// an instance only when Sodium's stand-in is loaded (-Dstandin.sodium=true). Each world frame its section manager gets the 16³
// sections within the view distance of the player and loses those that left it, and its chunk renderer draws each 8x4x8 region
// holding sections with the terrain program, compiled for real on the game's GL context (where there is one).
package net.caffeinemc.mods.sodium.client.render;

import java.util.Comparator;
import java.util.Iterator;

import net.caffeinemc.mods.sodium.client.gl.shader.ShaderLoader;
import net.caffeinemc.mods.sodium.client.render.chunk.DefaultChunkRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.LocalSectionIndex;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.caffeinemc.mods.sodium.client.render.chunk.shader.ChunkShaderInterface;
import net.caffeinemc.mods.sodium.client.render.viewport.CameraTransform;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import org.lwjgl.opengl.GL20C;

public class SodiumWorldRenderer {
    /** The sections stop at the top of the world, y 320, as the game's chunks hold them. */
    private static final int TOP_SECTION = 320 >> 4;
    private static SodiumWorldRenderer instance;
    /** The terrain program, 0 without a GL context; public so a run can read back what the draws set on it. */
    public final int terrainProgram;
    private final RenderSectionManager renderSectionManager = new RenderSectionManager();
    private final DefaultChunkRenderer chunkRenderer = new DefaultChunkRenderer();

    public SodiumWorldRenderer() {
        instance = this;
        this.terrainProgram = class_310.method_1551().method_22683().method_4490() == 0 ? 0 : compileTerrainProgram();
    }

    public static SodiumWorldRenderer instanceNullable() {
        return instance;
    }

    public boolean isBoxVisible(double x1, double y1, double z1, double x2, double y2, double z2) {
        return true;
    }

    /** One terrain frame, after the world's entities. */
    public void drawTerrain() {
        class_310 client = class_310.method_1551();
        class_1297 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;
        int px = player.method_24515().method_10263() >> 4, pz = player.method_24515().method_10260() >> 4;
        int distance = client.field_1690.method_42503().method_41753(), bottom = client.field_1687.method_31607() >> 4;
        for (Iterator<RenderRegion> regions = this.renderSectionManager.regions.values().iterator(); regions.hasNext(); ) {
            RenderRegion region = regions.next();
            boolean empty = true;
            for (int i = 0; i < 256; i++) {
                if (region.getSection(i) == null) continue;
                int x = region.getChunkX() + LocalSectionIndex.unpackX(i), z = region.getChunkZ() + LocalSectionIndex.unpackZ(i);
                if (Math.max(Math.abs(x - px), Math.abs(z - pz)) > distance) {
                    this.renderSectionManager.onSectionRemoved(x, region.getChunkY() + LocalSectionIndex.unpackY(i), z);
                } else {
                    empty = false;
                }
            }
            if (empty) regions.remove();
        }
        for (int x = px - distance; x <= px + distance; x++) {
            for (int z = pz - distance; z <= pz + distance; z++) {
                for (int y = bottom; y < TOP_SECTION; y++) {
                    RenderRegion region = this.renderSectionManager.regions.get(class_4076.method_18685(x & ~7, y & ~3, z & ~7));
                    if (region == null || region.getSection(LocalSectionIndex.pack(x, y, z)) == null) this.renderSectionManager.onSectionAdded(x, y, z);
                }
            }
        }
        if (this.terrainProgram == 0) return;
        GL20C.glUseProgram(this.terrainProgram);
        // Nearest first, as terrain is drawn front to back.
        this.chunkRenderer.render(new ChunkShaderInterface(this.terrainProgram), this.renderSectionManager.regions.values().stream()
                .sorted(Comparator.comparingDouble(region -> distanceSquared(region, player))).toList(), new CameraTransform(player.method_23317(), player.method_23318(), player.method_23321()));
        GL20C.glUseProgram(0);
    }

    private static double distanceSquared(RenderRegion region, class_1297 camera) {
        double dx = region.getChunkX() * 16 + 64 - camera.method_23317(), dy = region.getChunkY() * 16 + 32 - camera.method_23318();
        double dz = region.getChunkZ() * 16 + 64 - camera.method_23321();
        return dx * dx + dy * dy + dz * dz;
    }

    private static int compileTerrainProgram() {
        int program = GL20C.glCreateProgram();
        GL20C.glAttachShader(program, compileShader(GL20C.GL_VERTEX_SHADER, ShaderLoader.getShaderSource(class_2960.method_60655("sodium", "blocks/block_layer_opaque.vsh"))));
        GL20C.glAttachShader(program, compileShader(GL20C.GL_FRAGMENT_SHADER, ShaderLoader.getShaderSource(class_2960.method_60655("sodium", "blocks/block_layer_opaque.fsh"))));
        GL20C.glLinkProgram(program);
        if (GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException("The terrain program does not link: " + GL20C.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GL20C.glCreateShader(type);
        GL20C.glShaderSource(shader, source);
        GL20C.glCompileShader(shader);
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException("A terrain shader does not compile: " + GL20C.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
