// Stand-in for Sodium's SodiumWorldRenderer (its terrain renderer); not served, so written here from the mod's calls and
// its mixins' targets. There is an instance only when Sodium's stand-in is loaded (-Dstandin.sodium=true). Each world
// frame it builds the 16³ sections within the view distance of the player, removes those that left it, and draws each
// 8x4x8 region holding sections with its terrain program, compiled for real on the game's GL context (where there is
// one); a draw sets the region's offset and sends no vertices.
package net.caffeinemc.mods.sodium.client.render;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.caffeinemc.mods.sodium.client.render.chunk.LocalSectionIndex;
import net.caffeinemc.mods.sodium.client.render.chunk.RenderSection;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import org.lwjgl.opengl.GL20C;

public class SodiumWorldRenderer {
    /** The sections stop at the top of the world, y 320, as the game's chunks hold them. */
    private static final int TOP_SECTION = 320 >> 4;
    private static SodiumWorldRenderer instance;
    /** The terrain program, 0 without a GL context; public so a run can read back what the draws set on it. */
    public final int terrainProgram;
    private final Map<Long, RenderRegion> regions = new HashMap<>();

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
        for (Iterator<RenderRegion> regions = this.regions.values().iterator(); regions.hasNext(); ) {
            RenderRegion region = regions.next();
            boolean empty = true;
            for (int i = 0; i < 256; i++) {
                if (region.getSection(i) == null) continue;
                int x = region.getChunkX() + LocalSectionIndex.unpackX(i), z = region.getChunkZ() + LocalSectionIndex.unpackZ(i);
                if (Math.max(Math.abs(x - px), Math.abs(z - pz)) > distance) {
                    this.removeSection(region, x, region.getChunkY() + LocalSectionIndex.unpackY(i), z);
                } else {
                    empty = false;
                }
            }
            if (empty) regions.remove();
        }
        for (int x = px - distance; x <= px + distance; x++) {
            for (int z = pz - distance; z <= pz + distance; z++) {
                for (int y = bottom; y < TOP_SECTION; y++) {
                    int cx = x & ~7, cy = y & ~3, cz = z & ~7;
                    RenderRegion region = this.regions.computeIfAbsent(class_4076.method_18685(cx, cy, cz), key -> new RenderRegion(cx, cy, cz));
                    if (region.getSection(LocalSectionIndex.pack(x, y, z)) == null) this.buildSection(region, x, y, z);
                }
            }
        }
        if (this.terrainProgram == 0) return;
        GL20C.glUseProgram(this.terrainProgram);
        // Nearest first, as terrain is drawn front to back.
        this.regions.values().stream().sorted(Comparator.comparingDouble(region -> distanceSquared(region, player))).forEach(this::drawRegion);
        GL20C.glUseProgram(0);
    }

    private void buildSection(RenderRegion region, int x, int y, int z) {
        RenderSection section = new RenderSection();
        section.setBuilt(true);
        region.setSection(LocalSectionIndex.pack(x, y, z), section);
    }

    private void removeSection(RenderRegion region, int x, int y, int z) {
        region.setSection(LocalSectionIndex.pack(x, y, z), null);
    }

    /** Draws one region with the bound terrain program: its origin relative to the camera. */
    private void drawRegion(RenderRegion region) {
        class_1297 camera = class_310.method_1551().field_1724;
        GL20C.glUniform3f(GL20C.glGetUniformLocation(this.terrainProgram, "u_RegionOffset"), (float) (region.getChunkX() * 16 - camera.method_23317()),
                (float) (region.getChunkY() * 16 - camera.method_23318()), (float) (region.getChunkZ() * 16 - camera.method_23321()));
    }

    private static double distanceSquared(RenderRegion region, class_1297 camera) {
        double dx = region.getChunkX() * 16 + 64 - camera.method_23317(), dy = region.getChunkY() * 16 + 32 - camera.method_23318();
        double dz = region.getChunkZ() * 16 + 64 - camera.method_23321();
        return dx * dx + dy * dy + dz * dz;
    }

    /** The terrain vertex shader: each vertex is moved by its region's offset and its section's place in the region. */
    private static String terrainShaderSource() {
        return """
                #version 330 core

                in vec3 a_Position;
                // The section's local index in its region: x 3 bits, y 2 bits, z 3 bits.
                in uint _draw_id;

                uniform vec3 u_RegionOffset;

                vec3 _get_draw_translation(uint id) {
                    return vec3(float(id >> 5u & 7u), float(id >> 3u & 3u), float(id & 7u)) * 16.0;
                }

                void main() {
                    vec3 translation = u_RegionOffset + _get_draw_translation(_draw_id);
                    gl_Position = vec4(a_Position + translation, 1.0);
                }
                """;
    }

    private static int compileTerrainProgram() {
        int program = GL20C.glCreateProgram();
        GL20C.glAttachShader(program, compileShader(GL20C.GL_VERTEX_SHADER, terrainShaderSource()));
        GL20C.glAttachShader(program, compileShader(GL20C.GL_FRAGMENT_SHADER, "#version 330 core\nout vec4 fragColor;\n\nvoid main() {\n    fragColor = vec4(1.0);\n}\n"));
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
