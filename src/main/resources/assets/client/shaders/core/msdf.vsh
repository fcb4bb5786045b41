#version 330

// MsdfFontRenderer: no vertex attributes; each glyph is six vertices (two triangles) whose quad
// comes from its FontData record. Positions are in framebuffer pixels, y down.
struct Glyph {
    vec4 Rect;      // x, y, width, height
    vec4 Uv;        // u0, v0, u1, v1
    vec4 Color;     // r, g, b, a
    vec4 Transform; // angle (radians), pivot x, pivot y, scale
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

out vec2 texCoord0;
out vec4 vertexColor;
flat out float screenPxRange;

const vec2 CORNERS[6] = vec2[6](vec2(0.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 1.0), vec2(0.0, 0.0), vec2(1.0, 1.0), vec2(1.0, 0.0));

void main() {
    Glyph glyph = Glyphs[gl_VertexID / 6];
    vec2 corner = CORNERS[gl_VertexID % 6];
    vec2 pos = glyph.Rect.xy + corner * glyph.Rect.zw;
    float angle = glyph.Transform.x;
    if (angle != 0.0) {
        vec2 d = pos - glyph.Transform.yz;
        pos = glyph.Transform.yz + vec2(d.x * cos(angle) - d.y * sin(angle), d.x * sin(angle) + d.y * cos(angle));
    }
    gl_Position = vec4(pos.x / HalfScreen.x - 1.0, 1.0 - pos.y / HalfScreen.y, 0.0, 1.0);
    texCoord0 = mix(glyph.Uv.xy, glyph.Uv.zw, corner);
    vertexColor = glyph.Color;
    screenPxRange = max((PixelRange > 0.0 ? PixelRange : DistanceRange) * glyph.Transform.w, 1.0);
}
