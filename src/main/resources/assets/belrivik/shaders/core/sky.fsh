#version 330

// A gradient through the five shade colours by height, moving with game time; the overlay colour
// fades in between the overlay start and end heights. Each sky is one define.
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

in vec3 direction;
out vec4 fragColor;

void main() {
    vec3 dir = normalize(direction);
    float h = clamp(dir.y * 0.5 + 0.5 + 0.02 * sin(TimeParams.x * 0.05 + TimeOffset.x), 0.0, 1.0) * 4.0;
    vec3 color = h < 1.0 ? mix(Shade1.rgb, Shade2.rgb, h)
            : h < 2.0 ? mix(Shade2.rgb, Shade3.rgb, h - 1.0)
            : h < 3.0 ? mix(Shade3.rgb, Shade4.rgb, h - 2.0)
            : mix(Shade4.rgb, Shade5.rgb, h - 3.0);
    float overlay = smoothstep(TimeParams.y, TimeParams.z, dir.y) * Overlay.a;
    fragColor = vec4(mix(color, Overlay.rgb, overlay), 1.0);
}
