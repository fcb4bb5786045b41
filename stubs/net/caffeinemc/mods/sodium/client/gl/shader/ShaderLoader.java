// Stand-in for Sodium's ShaderLoader: the sources of the terrain program's shaders, which Sodium reads from its jar; not
// served, so written here from the terrain renderer's calls and ChunkAnimator's mixin target.
package net.caffeinemc.mods.sodium.client.gl.shader;

import net.minecraft.class_2960;

public class ShaderLoader {
    /** a shader's source by its name; the terrain vertex shader moves each vertex by its region's offset and its section's place in the region */
    public static String getShaderSource(class_2960 name) {
        return switch (name.toString()) {
            case "sodium:blocks/block_layer_opaque.vsh" -> """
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
            case "sodium:blocks/block_layer_opaque.fsh" -> "#version 330 core\nout vec4 fragColor;\n\nvoid main() {\n    fragColor = vec4(1.0);\n}\n";
            default -> throw new RuntimeException("Shader not found: " + name);
        };
    }
}
