#version 330

// MSDF text; with EffectWidth > 0 an outline of that many pixels in EffectColor.
uniform sampler2D Sampler0;

struct Glyph {
    vec4 Rect;
    vec4 Uv;
    vec4 Color;
    vec4 Transform;
};

layout(std140) uniform FontData {
    vec2 HalfScreen;
    float DistanceRange;
    float EffectWidth;
    vec4 EffectColor;
    vec2 AtlasSize;
    float PixelRange;
    float FontSize;
    int GlyphCount;
    int Pad0;
    int Pad1;
    int Pad2;
    Glyph Glyphs[256];
};

in vec2 texCoord0;
in vec4 vertexColor;
flat in float screenPxRange;
out vec4 fragColor;

float median(vec3 c) {
    return max(min(c.r, c.g), min(max(c.r, c.g), c.b));
}

void main() {
    float dist = (median(texture(Sampler0, texCoord0).rgb) - 0.5) * screenPxRange;
    float fill = clamp(dist + 0.5, 0.0, 1.0);
    vec4 color = vec4(vertexColor.rgb, vertexColor.a * fill);
    if (EffectWidth > 0.0) {
        float outline = clamp(dist + EffectWidth + 0.5, 0.0, 1.0);
        color = vec4(mix(EffectColor.rgb, vertexColor.rgb, fill), max(color.a, EffectColor.a * outline));
    }
    if (color.a <= 0.0) discard;
    fragColor = color;
}
