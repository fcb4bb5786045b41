#version 330

// Frosted glass: the backdrop from two levels of the blur chain (Sampler0, Sampler1) blended by
// QuadParams.z, tinted by the corner colours and cut to a rounded rectangle (QuadParams.x = feather).
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

in vec4 vertexColor;
in vec2 localPos;
in vec2 screenUv;
flat in vec2 quadSize;
flat in vec4 quadRadius;
flat in vec4 quadParams;
out vec4 fragColor;

float roundedBox(vec2 p, vec2 halfSize, vec4 r) {
    float radius = p.x < 0.0 ? (p.y < 0.0 ? r.x : r.w) : (p.y < 0.0 ? r.y : r.z);
    vec2 q = abs(p) - halfSize + radius;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - radius;
}

void main() {
    float d = roundedBox(localPos - quadSize * 0.5, quadSize * 0.5, quadRadius);
    float feather = max(quadParams.x, fwidth(d)) * 0.5;
    vec3 backdrop = mix(texture(Sampler0, screenUv).rgb, texture(Sampler1, screenUv).rgb, quadParams.z);
    float alpha = vertexColor.a * (1.0 - smoothstep(-feather, feather, d));
    if (alpha <= 0.0) discard;
    fragColor = vec4(backdrop * vertexColor.rgb, alpha);
}
