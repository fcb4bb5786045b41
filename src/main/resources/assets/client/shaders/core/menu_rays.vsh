#version 330

// MenuRaysRenderer: no vertex attributes; six vertices make two triangles over the whole target.
out vec2 texCoord;

const vec2 CORNERS[6] = vec2[6](vec2(0.0, 0.0), vec2(1.0, 0.0), vec2(1.0, 1.0), vec2(0.0, 0.0), vec2(1.0, 1.0), vec2(0.0, 1.0));

void main() {
    texCoord = CORNERS[gl_VertexID % 6];
    gl_Position = vec4(texCoord * 2.0 - 1.0, 0.0, 1.0);
}
