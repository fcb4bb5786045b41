#version 330

// One step of the blur chain: four taps around the pixel, half a texel apart scaled by
// ColorModulator.xy (the u and v scale the chain passes).
uniform sampler2D Sampler0;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 uv = texCoord * ColorModulator.xy;
    vec2 px = 1.0 / vec2(textureSize(Sampler0, 0));
    fragColor = 0.25 * (texture(Sampler0, uv + vec2(-px.x, -px.y)) + texture(Sampler0, uv + vec2(px.x, -px.y))
            + texture(Sampler0, uv + vec2(-px.x, px.y)) + texture(Sampler0, uv + vec2(px.x, px.y)));
}
