#version 330

// White where something nearer than the far plane was drawn (the hand), black elsewhere.
uniform sampler2D DepthSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    float depth = texture(DepthSampler, texCoord).r;
    fragColor = vec4(vec3(depth < 1.0 ? 1.0 : 0.0), 1.0);
}
