#version 330

// MSDF text: QuadParams.x is the distance range in screen units; with OUTLINE defined,
// QuadParams.z is the outline width and QuadExtra the outline colour.
uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;
flat in vec4 quadParams;
flat in vec4 quadExtra;
out vec4 fragColor;

float median(vec3 c) {
    return max(min(c.r, c.g), min(max(c.r, c.g), c.b));
}

void main() {
    float dist = (median(texture(Sampler0, texCoord0).rgb) - 0.5) * max(quadParams.x, 1.0);
    float fill = clamp(dist + 0.5, 0.0, 1.0);
#ifdef OUTLINE
    float outline = clamp(dist + quadParams.z + 0.5, 0.0, 1.0);
    vec4 color = vec4(mix(quadExtra.rgb, vertexColor.rgb, fill), max(vertexColor.a * fill, quadExtra.a * outline));
#else
    vec4 color = vec4(vertexColor.rgb, vertexColor.a * fill);
#endif
    if (color.a <= 0.0) discard;
    fragColor = color;
}
