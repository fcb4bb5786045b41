#version 330

// Colour grading: ColorModulator = saturation, vibrance, contrast, brightness.
uniform sampler2D Sampler0;

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
    vec3 ModelOffset;
    mat4 TextureMat;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 color = texture(Sampler0, texCoord).rgb;
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    float maxc = max(color.r, max(color.g, color.b));
    float minc = min(color.r, min(color.g, color.b));
    color = mix(vec3(luma), color, ColorModulator.x);
    color = mix(vec3(luma), color, 1.0 + ColorModulator.y * (1.0 - (maxc - minc)));
    color = (color - 0.5) * ColorModulator.z + 0.5;
    color *= ColorModulator.w;
    fragColor = vec4(clamp(color, 0.0, 1.0), 1.0);
}
