/*
 * Builds shader-backed render types for hands and held items, and keeps a shared 2x1 parameters
 * texture current for them. handRenderType returns one cached type per material key.
 * heldRenderType swaps an incoming render type for a material variant only while a ShaderHands
 * state is pushed on the calling thread. Both paths first call updateParameters, which rewrites
 * the texture when the flags or the time-based index change. Held rendering is bracketed by
 * pushState and restoreState, and restoreState is given whatever pushState returned.
 */
package app.hud;

import BelriVik.Mixins.Hooks.RenderSetupAccessor;
import BelriVik.Mixins.Hooks.RenderTypeSetupAccessor;
import BelriVik.Mixins.Hooks.TextureEntryAccessor;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class HandShaders {
    /**
     * Keys are compared by identity, so distinct render type objects get separate entries even
     * when equal; each inner map is keyed by material define name.
     */
    private static final Map<class_1921, Map<String, class_1921>> heldRenderTypes = new IdentityHashMap<>();
    private static final Map<String, class_1921> handRenderTypes = new HashMap<>();
    private static final ThreadLocal<ShaderHands> activeState = new ThreadLocal<>();
    /**
     * Counts pushes minus restores over every thread, so heldRenderType can return early without
     * reading the ThreadLocal when no state is pushed anywhere.
     */
    private static final AtomicInteger activeCount = new AtomicInteger();
    private static final FrameTimeAccumulator accumulator = new FrameTimeAccumulator();
    private static final class_2960 parametersLocation = class_2960.method_60655("belrivik", "hand_shader_parameters");
    private static class_1043 parametersTexture;
    /**
     * Starts at -1, which no index from a non-negative accumulated value can equal, so the first
     * update writes both pixels.
     */
    private static int lastParameterIndex = -1;
    private static int lastFlags;

    private HandShaders() {
    }

    /**
     * Flags and speed only reach the shared parameters texture; the cached type depends on the
     * material key alone, so repeated calls with one material return the same object.
     */
    public static class_1921 handRenderType(String material, int flags, float speed) {
        updateParameters(flags, speed);
        String materialKey = toMaterialKey(material);
        return handRenderTypes.computeIfAbsent(materialKey, (key) -> {
            RenderPipeline pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_60125}).withLocation(class_2960.method_60655("belrivik", "pipeline/hand_" + key.toLowerCase(Locale.ROOT))).withVertexShader(class_2960.method_60655("belrivik", "core/hand_effect")).withFragmentShader(class_2960.method_60655("belrivik", "core/hand_effect")).withShaderDefine(key).withSampler("Sampler0").withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382).withBlend(BlendFunction.TRANSLUCENT).withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST).withDepthWrite(true).withCull(false).build();
            return class_1921.method_75940("belrivik_hand_" + key, class_12247.method_75927(pipeline).method_75934("Sampler0", parametersLocation).method_75937().method_75938());
        });
    }

    /**
     * Each pushState needs exactly one restoreState given its return value; a null previous clears
     * the thread's slot instead of storing null.
     */
    public static void restoreState(ShaderHands previous) {
        if (previous == null) {
            activeState.remove();
        } else {
            activeState.set(previous);
        }

        activeCount.decrementAndGet();
    }

    public static ShaderHands pushState(ShaderHands state) {
        ShaderHands previous = activeState.get();
        activeState.set(state);
        activeCount.incrementAndGet();
        return previous;
    }

    private static void updateParameters(int flags, float speed) {
        if (parametersTexture == null) {
            parametersTexture = new class_1043(() -> "BelriVik hand shader parameters", new class_1011(2, 1, false));
            class_310.method_1551().method_1531().method_4616(parametersLocation, parametersTexture);
        }

        // Maps the accumulated value onto a 12-unit cycle scaled to 0..65535: 18.0 gives 18 % 12 =
        // 6, then 6 / 12 = 0.5, then 0.5 * 65535 truncated to 32767.
        int index = (int)(accumulator.accumulateNow(speed) % 12.0 / 12.0 * 65535.0);
        if (index != lastParameterIndex || flags != lastFlags) {
            parametersTexture.method_4525().method_61941(0, 0, flags);
            // Pixel 0 holds the flags as given; here the index's high byte goes to bits 16-23 and
            // its low byte to bits 8-15, with the top byte set by the constant, so index 32767
            // stores 127 and 255.
            parametersTexture.method_4525().method_61941(1, 0, -16777216 | (index >> 8) << 16 | (index & 255) << 8);
            parametersTexture.method_4524();
            lastParameterIndex = index;
            lastFlags = flags;
        }

    }

    /**
     * Returns the argument unchanged unless this thread has a pushed state, the type is non-null,
     * its vertex format is class_290.field_1580 or class_290.field_1590, and its Sampler0 entry is
     * a TextureEntryAccessor.
     */
    public static class_1921 heldRenderType(class_1921 renderType) {
        if (activeCount.get() == 0) {
            return renderType;
        } else {
            ShaderHands held = activeState.get();
            if (held != null && renderType != null) {
                if (renderType.method_23031() != class_290.field_1580 && renderType.method_23031() != class_290.field_1590) {
                    return renderType;
                } else {
                    RenderSetupAccessor setup = (RenderSetupAccessor)((RenderTypeSetupAccessor)renderType).belrivik$setup();
                    if (setup.belrivik$textures().get("Sampler0") instanceof TextureEntryAccessor binding) {
                        updateParameters(held.getGlowArgb(), held.getMaterialSpeed());
                        String materialKey = toMaterialKey(held.getMaterialName());
                        // Caps the outer cache at 256 render types: a new type arriving while 256
                        // are stored drops every entry, while lookups of stored types never clear
                        // it.
                        if (heldRenderTypes.size() >= 256 && !heldRenderTypes.containsKey(renderType)) {
                            heldRenderTypes.clear();
                        }

                        return heldRenderTypes.computeIfAbsent(renderType, (k) -> {
                            return new HashMap<>();
                        }).computeIfAbsent(materialKey, (key) -> {
                            // The variant keeps the original's vertex format and mode, cull
                            // setting, output target and layering, moves its Sampler0 texture and
                            // sampler to ItemTexture, puts the parameters texture in Sampler0, and
                            // adds ITEM_MATERIAL beside the material define.
                            class_12247.class_12248 builder = class_12247.method_75927(RenderPipeline.builder(new RenderPipeline.Snippet[]{class_10799.field_60125}).withLocation(class_2960.method_60655("belrivik", "pipeline/held_" + key.toLowerCase(Locale.ROOT))).withVertexShader(class_2960.method_60655("belrivik", "core/hand_effect")).withFragmentShader(class_2960.method_60655("belrivik", "core/hand_effect")).withShaderDefine(key).withShaderDefine("ITEM_MATERIAL").withSampler("Sampler0").withSampler("ItemTexture").withVertexFormat(renderType.method_23031(), renderType.method_23033()).withBlend(BlendFunction.TRANSLUCENT).withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST).withDepthWrite(true).withCull(renderType.method_73243().isCull()).build()).method_75934("Sampler0", parametersLocation).method_76560("ItemTexture", binding.belrivik$location(), binding.belrivik$sampler()).method_75931(setup.belrivik$outputTarget()).method_75930(setup.belrivik$layeringTransform()).method_75937();
                            return class_1921.method_75940("belrivik_held_" + key, builder.method_75938());
                        });
                    } else {
                        return renderType;
                    }
                }
            } else {
                return renderType;
            }
        }
    }

    /**
     * Names not listed map to PLASMA; a null material throws NullPointerException, as any switch
     * on a String does.
     */
    private static String toMaterialKey(String material) {
        String key;
        switch(material) {
        case "Звёздная пыль":
            key = "STARDUST";
            break;
        case "Неон":
            key = "NEON";
            break;
        case "Кристалл":
            key = "CRYSTAL";
            break;
        case "Магма":
            key = "MAGMA";
            break;
        default:
            key = "PLASMA";
        }

        return key;
    }
}
