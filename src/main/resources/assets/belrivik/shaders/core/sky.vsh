#version 330

layout(std140) uniform MvSky {
    mat4 InverseProjection;
    mat4 InverseView;
    vec4 Overlay;
    vec4 Shade1;
    vec4 Shade2;
    vec4 Shade3;
    vec4 Shade4;
    vec4 Shade5;
    vec4 TimeParams;
    vec4 TimeOffset;
};

in vec3 Position;

out vec3 direction;

void main() {
    gl_Position = vec4(Position.xy, 1.0, 1.0);
    vec4 view = InverseProjection * vec4(Position.xy, 1.0, 1.0);
    direction = (InverseView * vec4(view.xyz / view.w, 0.0)).xyz;
}
