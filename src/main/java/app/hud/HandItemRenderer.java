/*
 * Draws a block state and a lazily created class_3721 through the game's renderers, for a player's
 * hand. renderPlayerHand passes the shared class_3721 to whatever renderer method_3550 returns,
 * then hands one fixed state to renderBlockState. renderBlockState tints that state's model quads
 * with the color method_1697 gives at the player's position, and sends each quad through
 * renderQuad. It ends with a call through method_65535. The static itemBuffer, RANDOM and
 * dummyBlockEntity are shared by every call and have no locking.
 */
package app.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_11659;
import net.minecraft.class_11953;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_310;
import net.minecraft.class_3721;
import net.minecraft.class_3867;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_765;
import net.minecraft.class_777;
import net.minecraft.class_811;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public final class HandItemRenderer {
    private static final class_12075 itemBuffer = new class_12075();
    /**
     * Created on the first renderPlayerHand call and reused afterwards, at field_10980 with
     * field_16332's default state.
     */
    private static class_3721 dummyBlockEntity;
    private static final class_2350[] DIRECTIONS = class_2350.values();
    private static final float[] WHITE_TINT = {1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Reset to 42 before each use in renderBlockState, so every call starts it from the same
     * value.
     */
    private static final class_5819 RANDOM = class_5819.method_43049(42L);
    
    private HandItemRenderer() {}
    
    public static void renderPlayerHand(class_4587 stack, class_11659 buffers, int light, class_742 player) {
        class_310 mc = class_310.method_1551();
        if (dummyBlockEntity == null) {
            dummyBlockEntity = new class_3721(class_2338.field_10980, class_2246.field_16332.method_9564());
        }
        
        class_11953 state = new class_11953();
        state.field_62676 = light;
        
        // method_3550 may return null here; then only the renderBlockState pass below draws
        // anything.
        class_827 renderer = mc.method_31975().method_3550(dummyBlockEntity);
        if (renderer != null) {
            renderer.method_3569(state, stack, buffers, itemBuffer);
        }
        
        class_2680 blaze = class_2246.field_16332.method_9564().method_11657(class_2741.field_17104, class_3867.field_17099);
        renderBlockState(blaze, stack, buffers, light, player);
    }
    
    public static void renderBlockState(class_2680 state, class_4587 stack, class_11659 buffers, int light, class_742 player) {
        // States whose method_26217 yields field_11455 return at once, with no quads and no final
        // method_65535 call.
        if (state.method_26217() == class_2464.field_11455) return;
        
        class_310 mc = class_310.method_1551();
        int light2 = class_765.method_62228(light, state.method_26213());
        class_1087 baked = mc.method_1541().method_3349(state);
        int tint = mc.method_1505().method_1697(state, mc.field_1687, player.method_24515(), 0);
        // Unpacks the 0xRRGGBB tint into 0..1 floats and ignores the top byte; e.g. 0x80FF00 gives
        // r=128/255≈0.502, g=1.0, b=0.0.
        float r = ((tint >> 16) & 0xFF) / 255.0f;
        float g = ((tint >> 8) & 0xFF) / 255.0f;
        float b = (tint & 0xFF) / 255.0f;
        // All four entries hold the same value, so every corner of a quad gets the same light.
        int[] light3 = {light2, light2, light2, light2};
        
        RANDOM.method_43052(42L);
        // Each part's quads come per face direction first, then the list returned for a null
        // direction.
        for (class_10889 part : baked.method_68512(RANDOM)) {
            for (class_2350 dir : DIRECTIONS) {
                List<class_777> quads = part.method_68509(dir);
                for (class_777 quad : quads) {
                    renderQuad(quad, stack, buffers, r, g, b, light3, state);
                }
            }
            List<class_777> general = part.method_68509(null);
            for (class_777 quad : general) {
                renderQuad(quad, stack, buffers, r, g, b, light3, state);
            }
        }
        
        mc.method_1554().method_65756().method_65535(state.method_26204(), class_811.field_4315, stack, buffers, light2, class_4608.field_21444, 0);
    }
    
    private static void renderQuad(class_777 quad, class_4587 stack, class_11659 buffers, float r, float g, float b, int[] light, class_2680 state) {
        // Цвет блока применяется только к квадам с оттенком, остальные рисуются белыми.
        float fr = 1.0f, fg = 1.0f, fb = 1.0f;
        if (quad.method_3360()) {
            fr = Math.clamp(r, 0.0f, 1.0f);
            fg = Math.clamp(g, 0.0f, 1.0f);
            fb = Math.clamp(b, 0.0f, 1.0f);
        }
        // Copied into effectively final locals so the lambda below can capture them.
        final float finalR = fr, finalG = fg, finalB = fb;
        // comp_3725 quads of a state whose method_26213 is 0 use the type from method_76545; all
        // others use method_75972.
        buffers.method_73483(
            stack,
            quad.comp_3725() && state.method_26213() == 0 ? class_4722.method_76545() : class_12249.method_75972(),
            (entry, consumer) -> consumer.method_22920(entry, quad, WHITE_TINT, finalR, finalG, finalB, 1.0f, light, class_4608.field_21444)
        );
    }
}
