#version 330

// Blends the new frame into the history: ColorModulator.x is the history weight.
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 current = texture(Sampler0, texCoord);
    vec4 history = texture(Sampler1, texCoord);
    fragColor = vec4(mix(current.rgb, history.rgb, clamp(ColorModulator.x, 0.0, 0.98)), 1.0);
}
