#version 330

// The nebula menu background: QuadParams = time in seconds, mouse x and y offset (-0.5..0.5),
// intensity; the vertex colour is the accent, QuadExtra the brighter accent.
in vec4 vertexColor;
in vec2 localPos;
flat in vec2 quadSize;
flat in vec4 quadParams;
flat in vec4 quadExtra;
out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x), mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

float fbm(vec2 p) {
    float sum = 0.0;
    float amp = 0.5;
    for (int i = 0; i < 5; i++) {
        sum += amp * noise(p);
        p *= 2.0;
        amp *= 0.5;
    }
    return sum;
}

void main() {
    float time = quadParams.x;
    vec2 uv = localPos / max(quadSize.y, 1.0) + quadParams.yz * 0.1;
    float cloud = fbm(uv * 3.0 + vec2(time * 0.03, time * 0.02) + fbm(uv * 2.0 - time * 0.01));
    float stars = step(0.997, hash(floor(localPos))) * (0.5 + 0.5 * sin(time * 2.0 + hash(floor(localPos) + 1.0) * 6.28));
    vec3 color = vertexColor.rgb * 0.12;
    color = mix(color, vertexColor.rgb * 0.6, smoothstep(0.35, 0.75, cloud) * quadParams.w);
    color = mix(color, quadExtra.rgb, smoothstep(0.6, 0.9, cloud) * 0.5 * quadParams.w);
    fragColor = vec4(color + stars, vertexColor.a);
}
