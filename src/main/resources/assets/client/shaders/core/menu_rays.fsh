#version 330

// Light rays fanning down from the top centre of the screen, turning with time, from Color1 near
// the source to Color2 further out.
layout(std140) uniform MenuRaysData {
    vec2 ScreenSize;
    float Reserved;
    float Alpha;
    float Time;
    float Speed;
    float Scale;
    float Rotate;
    vec4 Color1;
    vec4 Color2;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 p = (texCoord - vec2(0.5, 1.0)) * vec2(ScreenSize.x / max(ScreenSize.y, 1.0), 1.0);
    float dist = length(p);
    float angle = atan(p.x, -p.y) + Rotate * Time * 0.1;
    float count = 12.0 * max(Scale, 0.1);
    float rays = pow(0.5 + 0.5 * sin(angle * count + Time * Speed), 4.0)
            + 0.5 * pow(0.5 + 0.5 * sin(angle * count * 1.7 - Time * Speed * 0.6), 6.0);
    vec4 color = mix(Color1, Color2, clamp(dist, 0.0, 1.0));
    float alpha = clamp(rays, 0.0, 1.0) * (1.0 - smoothstep(0.0, 1.3, dist)) * color.a * Alpha;
    fragColor = vec4(color.rgb, alpha);
}
