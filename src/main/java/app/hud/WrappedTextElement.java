/*
 * Implements class_12225 for a font at a fixed position. method_75766 first checks whether any
 * style segment of the sequence has a non-null method_10969, and stops if none does. Otherwise it
 * measures the sequence through the drawer and builds a class_11247 from the font, the sequence
 * and the style's components. It passes that to class_12225.method_75769 with posX and posY, and
 * records the last style with a click event so style() can return it.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11247;
import net.minecraft.class_11735;
import net.minecraft.class_12225;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5224;
import net.minecraft.class_5481;
import net.minecraft.class_9848;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

@Environment(value=EnvType.CLIENT)
public final class WrappedTextElement
implements class_12225 {
    private static final class_12225.class_12227 defaultStyle = new class_12225.class_12227(new Matrix3x2f());
    private final class_327 font;
    private class_12225.class_12227 tooltipStyle = defaultStyle;
    private final int posX;
    private final int posY;
    /**
     * A flag for each call. The visitor can only set it to true, so method_75766 clears it before
     * every visit.
     */
    private boolean hasClickEvent;
    /**
     * Null until a style with a click event has been seen. It is never cleared, so it holds the
     * most recent such style across calls.
     */
    private @Nullable class_2583 lastStyle;
    // Stops at the first segment whose style carries a click event.
    private final class_5224 clickVisitor = (index, style, c) -> {
        if (style.method_10969() == null) {
            return true;
        }
        this.hasClickEvent = true;
        return false;
    };

    @Override
    public final class_12225.class_12227 method_75760() {
        return this.tooltipStyle;
    }

    @Override
    public final void method_75764(class_12225.class_12227 style) {
        this.tooltipStyle = style;
    }

    /**
     * Measures the text with the font, then calls method_75772 with that width and the constant 9
     * placed before the style.
     */
    public final void method_75773(class_2561 text, int x, int y, int maxWidth, int lineHeight, int maxLines, class_12225.class_12227 style) {
        int textWidth = this.font.method_27525(text);
        this.method_75772(text, x, y, maxWidth, lineHeight, maxLines, textWidth, 9, style);
    }

    public final @Nullable class_2583 style() {
        return this.lastStyle;
    }

    public WrappedTextElement(class_327 font, int posX, int posY) {
        this.font = font;
        this.posX = posX;
        this.posY = posY;
    }

    public final void method_75766(class_11735 drawer, int x, int y, class_12225.class_12227 style, class_5481 sequence) {
        this.hasClickEvent = false;
        sequence.accept(this.clickVisitor);
        if (!this.hasClickEvent) {
            return;
        }
        // The width comes from the drawer rather than the font, and it is used as a coordinate
        // when class_11247 is built.
        int textWidth = drawer.method_75792(x, this.font, sequence);
        class_12225.method_75769(new class_11247(this.font, sequence, style.comp_5151(), textWidth, y, class_9848.method_61317(style.comp_5152()), 0, true, true, style.comp_5153()), this.posX, this.posY, s -> {
            // Only styles whose method_10969 is non-null are recorded, so lastStyle is always a
            // style with a click event or null.
            if (s.method_10969() != null) {
                this.lastStyle = s;
            }
        });
    }
}
