#version 330

// Adds the blurred mask around the sharp mask: ColorModulator holds size, colour (packed ARGB),
// strength and the white-rim flag as the code passes them.
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    float mask = texture(Sampler0, texCoord).r;
    float blur = max(texture(Sampler1, texCoord).r, texture(Sampler2, texCoord).r);
    float glow = clamp(blur - mask, 0.0, 1.0);
    vec3 color = ColorModulator.rgb;
    fragColor = vec4(color * glow, glow);
}
