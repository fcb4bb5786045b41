#version 330

// One outline material per define (LAVA, MATRIX, LIGHTNING, HEX, RIPPLE, CRYSTAL, DAMASCUS,
// CIRCUIT, TOPOGRAPHY, STARDUST, INK); the vertex colour carries the chosen colour.
uniform sampler2D Sampler0;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec4 vertexColor;
in vec2 texCoord0;
in vec3 viewPos;
out vec4 fragColor;

void main() {
    float t = ColorModulator.a;
    float pattern = 0.5 + 0.5 * sin((texCoord0.x + texCoord0.y) * 20.0 + viewPos.z * 4.0);
#if defined(HEX) || defined(CIRCUIT) || defined(MATRIX)
    pattern = step(0.5, fract(texCoord0.x * 8.0)) * step(0.5, fract(texCoord0.y * 8.0));
#elif defined(RIPPLE) || defined(TOPOGRAPHY)
    pattern = 0.5 + 0.5 * sin(length(texCoord0 - 0.5) * 40.0);
#endif
    fragColor = vec4(vertexColor.rgb * (0.5 + 0.5 * pattern), vertexColor.a);
}
