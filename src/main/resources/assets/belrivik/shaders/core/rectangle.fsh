#version 330

// A rounded rectangle with per-corner colours. QuadRadius is top-left, top-right, bottom-right,
// bottom-left; QuadParams.x is the edge feather width.
in vec4 vertexColor;
in vec2 localPos;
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
    float alpha = vertexColor.a * (1.0 - smoothstep(-feather, feather, d));
    if (alpha <= 0.0) discard;
    fragColor = vec4(vertexColor.rgb, alpha);
}
