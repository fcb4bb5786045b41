#version 330

// One material per define (PLASMA, NEON, STARDUST, MAGMA, CRYSTAL); Sampler0 is the parameter
// texture (colour, then speed and time), ITEM_MATERIAL also reads the item's own texture.
uniform sampler2D Sampler0;
#ifdef ITEM_MATERIAL
uniform sampler2D ItemTexture;
#endif

in vec4 vertexColor;
in vec2 texCoord0;
in vec3 viewPos;
out vec4 fragColor;

void main() {
    vec4 tint = texelFetch(Sampler0, ivec2(0, 0), 0);
    float time = texelFetch(Sampler0, ivec2(1, 0), 0).r * 12.0;
    float alpha = 1.0;
#ifdef ITEM_MATERIAL
    alpha = texture(ItemTexture, texCoord0).a;
    if (alpha < 0.1) discard;
#endif
    float wave = 0.5 + 0.5 * sin(viewPos.x * 8.0 + viewPos.y * 6.0 + time * 6.2831);
#if defined(NEON)
    wave = smoothstep(0.4, 0.6, wave);
#elif defined(MAGMA)
    wave = wave * wave;
#elif defined(CRYSTAL)
    wave = abs(fract(wave * 3.0) - 0.5) * 2.0;
#elif defined(STARDUST)
    wave = step(0.97, fract(sin(dot(floor(viewPos.xy * 40.0), vec2(12.9898, 78.233))) * 43758.5453)) + wave * 0.3;
#endif
    fragColor = vec4(tint.rgb * (0.4 + 0.6 * wave), tint.a * alpha);
}
