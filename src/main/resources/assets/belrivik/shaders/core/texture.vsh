#version 330

// The quad vertex shader of the 2D pipelines (rectangle, texture, blur, border, menu_bg, msdf_font).
// QuadRenderer writes each quad's vertices top-left, bottom-left, bottom-right, top-right, so
// gl_VertexID % 4 tells the corner; the corner times QuadSize is the position inside the quad.
layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};
layout(std140) uniform Projection {
    mat4 ProjMat;
};

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec2 QuadSize;
in vec4 QuadRadius;
in vec4 QuadParams;
in vec4 QuadExtra;

out vec4 vertexColor;
out vec2 texCoord0;
out vec2 localPos;
out vec2 screenUv;
flat out vec2 quadSize;
flat out vec4 quadRadius;
flat out vec4 quadParams;
flat out vec4 quadExtra;

const vec2 CORNERS[4] = vec2[4](vec2(0.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 1.0), vec2(1.0, 0.0));

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    screenUv = gl_Position.xy / gl_Position.w * 0.5 + 0.5;
    vertexColor = Color * ColorModulator;
    texCoord0 = UV0;
    localPos = CORNERS[gl_VertexID % 4] * QuadSize;
    quadSize = QuadSize;
    quadRadius = QuadRadius;
    quadParams = QuadParams;
    quadExtra = QuadExtra;
}
