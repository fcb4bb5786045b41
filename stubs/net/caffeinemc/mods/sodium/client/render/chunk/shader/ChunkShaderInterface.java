// Stand-in for Sodium's ChunkShaderInterface (the terrain program's uniforms); not served, so written here from the chunk renderer's call.
package net.caffeinemc.mods.sodium.client.render.chunk.shader;

import org.lwjgl.opengl.GL20C;

public class ChunkShaderInterface {
    private final int program;

    /** Stand-in: on the bound program (Sodium's binds its uniforms through its shader context) */
    public ChunkShaderInterface(int program) {
        this.program = program;
    }

    public void setRegionOffset(float x, float y, float z) {
        GL20C.glUniform3f(GL20C.glGetUniformLocation(this.program, "u_RegionOffset"), x, y, z);
    }
}
