/*
 * Draws item stacks on the GUI in two ways. renderItem and its variants scale the game's own item
 * drawing about the item's center through the pose stack. drawItem and its variants instead look
 * up one atlas sprite for the stack and draw it as a tinted quad through GuiRenderContext. Sprites
 * are kept in a concurrent map keyed by item and component hash until clearCache empties it. Block
 * items, glinted stacks and the four items in isSpecialItem are not drawn by the sprite path.
 */
package app.hud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10444;
import net.minecraft.class_1058;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5819;
import net.minecraft.class_811;

import org.joml.Matrix3x2fStack;

/**
 * Рендер предметов на экране через получение атласного спрайта.
 */
public final class ItemSpriteRenderer {

    private static final class_310 client = class_310.method_1551();
    private static final class_5819 random = class_5819.method_43047();

    private static final int CACHE_VERSION = 2;
    /**
     * Grows by one entry for each distinct item and component-hash combination until clearCache
     * runs; lookups that give no sprite are not stored.
     */
    private static final Map<String, CachedSprite> cache = new ConcurrentHashMap<>();

    /**
     * Очищает кеш спрайтов.
     */
    public static void clearCache() {
        cache.clear();
    }

    private record CachedSprite(class_1058 sprite) {
        public class_1058 getSprite() {
            return sprite;
        }
    }

    private static int getGuiScale() {
        int gs = client.field_1690.method_42474().method_41753();
        // A stored value of 0 is replaced by the value computed through method_4476, so callers
        // get that computed value instead of the 0 they would divide by.
        return gs == 0 ? client.method_22683().method_4476(0, client.method_1573()) : gs;
    }

    public static void renderItem(class_332 gfx, class_1799 stack, float x, float y, float scale, float opacity) {
        // Here opacity only decides whether anything is drawn; it is not applied to the drawn
        // item.
        if (stack.method_7960() || opacity <= 0.01f) return;

        // Масштабируем предмет от центра
        float itemScale = scale * (2.0f / getGuiScale());
        // Example: with scale 1 the item is drawn at 1 under GUI scale 2 and at 0.5 under GUI
        // scale 4; its footprint for centering is 16 * scale.
        float itemSize = 16.0f * scale;
        float centerX = x + itemSize / 2.0f;
        float centerY = y + itemSize / 2.0f;

        Matrix3x2fStack pose = gfx.method_51448();
        pose.pushMatrix();
        pose.translate(centerX, centerY);
        pose.scale(itemScale, itemScale);
        // Shifts by half of the 16-unit item, so after scaling the item's center lands on
        // (centerX, centerY).
        pose.translate(-8, -8);
        gfx.method_51427(stack, 0, 0);
        pose.popMatrix();
    }

    public static void renderItemScaled(class_332 gfx, class_1799 stack, float x, float y, float scale, float opacity) {
        if (stack.method_7960() || opacity <= 0.01f) return;

        float itemScale = scale * (2.0f / getGuiScale());
        float itemSize = 16.0f * scale;
        float centerX = x + itemSize / 2.0f;
        float centerY = y + itemSize / 2.0f;

        Matrix3x2fStack pose = gfx.method_51448();
        pose.pushMatrix();
        pose.translate(centerX, centerY);
        pose.scale(itemScale, itemScale);
        pose.translate(-8, -8);
        gfx.method_51427(stack, 0, 0);
        pose.popMatrix();
    }

    /**
     * Converts a center point into the top-left corner that renderItem expects, using the same 16
     * * scale size.
     */
    public static void renderItemCentered(class_332 gfx, class_1799 stack, float centerX, float centerY, float scale, float opacity) {
        float itemSize = 16.0f * scale;
        float x = centerX - itemSize / 2.0f;
        float y = centerY - itemSize / 2.0f;
        renderItem(gfx, stack, x, y, scale, opacity);
    }

    private static String getCacheKey(class_1799 stack) {
        // Stacks of the same item whose component maps have equal hash codes share one cache
        // entry.
        return stack.method_7909().toString() + "_" + stack.method_57353().hashCode();
    }

    public static void drawItem(class_1799 stack, float x, float y, float scale, float opacity) {
        drawItemColored(stack, x, y, scale, opacity, 0xFFFFFFFF);
    }

    public static void drawItemCentered(class_1799 stack, float centerX, float centerY, float scale, float opacity) {
        float size = 16f * scale;
        drawItem(stack, centerX - size / 2f, centerY - size / 2f, scale, opacity);
    }

    public static void drawItemColored(class_1799 stack, float x, float y, float scale, float opacity, int color) {
        if (stack.method_7960() || opacity <= 0.01f) return;

        // Block items, glinted stacks and the items listed in isSpecialItem draw nothing in this
        // method.
        if (needsCustomRender(stack)) {
            return;
        }

        class_1058 sprite = getItemSprite(stack);
        if (sprite != null) {
            // Example: color 0xFFFFFFFF with opacity 0.5 gives alpha (int) 127.5 = 127, so
            // finalColor is 0x7FFFFFFF.
            int a = (int) (((color >> 24) & 0xFF) * opacity);
            int rgb = color & 0x00FFFFFF;
            int finalColor = (a << 24) | rgb;

            float size = 16f * scale;

            GuiRenderContext.drawSprite(sprite, x, y, size, size, finalColor, true);
        }
    }

    private static class_1058 getItemSprite(class_1799 stack) {
        String key = getCacheKey(stack);
        CachedSprite cached = cache.get(key);
        if (cached != null) {
            return cached.sprite();
        }

        try {
            class_10444 renderState = new class_10444();
            // Fills a fresh render state for the stack in display context field_4317 with the
            // current world; the sprite is then taken from that state using the shared random
            // source.
            client.method_65386().method_65598(renderState, stack, class_811.field_4317, client.field_1687, null, 0);

            class_1058 sprite = renderState.method_65603(random);

            // Null is not cached, so such a stack repeats the full lookup on every call.
            if (sprite == null) {
                return null;
            }

            cache.put(key, new CachedSprite(sprite));
            return sprite;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isBlockItem(class_1799 stack) {
        return stack.method_7909() instanceof class_1747;
    }

    public static boolean hasGlint(class_1799 stack) {
        return stack.method_7958();
    }

    /**
     * Combines the same checks that isBlockItem, isSpecialItem and hasGlint make one at a time.
     */
    public static boolean needsCustomRender(class_1799 stack) {
        return (stack.method_7909() instanceof class_1747)
                || isSpecialItem(stack)
                || stack.method_7958();
    }

    public static boolean isSpecialItem(class_1799 stack) {
        return stack.method_7909() == class_1802.field_8574
                || stack.method_7909() == class_1802.field_8436
                || stack.method_7909() == class_1802.field_8150
                || stack.method_7909() == class_1802.field_8087;
    }

}
