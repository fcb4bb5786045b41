#version 330

uniform sampler2D DepthSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    gl_FragDepth = texture(DepthSampler, texCoord).r;
    fragColor = vec4(0.0);
}
