// Stand-in for the game's class_12225 (a chat line target for hover/click); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.function.Consumer;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public interface class_12225 {
    class_2583 style();

    /** The draw parameters of the lines handed to this target. */
    default class_12227 method_75760() {
        return new class_12227(new Matrix3x2f());
    }

    default void method_75764(class_12227 params) {
    }

    /** Hands one line of text to the target (left-aligned at x, y). */
    default void method_75766(class_11735 alignment, int x, int y, class_12227 params, class_5481 text) {
    }

    /** Hands a text to the target (the stand-in does not wrap: the text is one line). */
    default void method_75772(class_2561 text, int x, int y, int maxWidth, int lineHeight, int maxLines, int textWidth, int fontHeight, class_12227 params) {
        this.method_75766((px, font, t) -> px, x, y, params, text.method_30937());
    }

    /** Reports the style of the character of the drawn text that lies under the point (px, py), if any. */
    static void method_75769(class_11247 state, int px, int py, Consumer<class_2583> consumer) {
        Vector2f p = new Matrix3x2f(state.pose()).invert().transformPosition(new Vector2f(px, py));
        if (p.y < state.y() || p.y >= state.y() + state.textRenderer().field_2000) return;
        int[] cursor = {state.x()};
        state.text().accept((index, style, codePoint) -> {
            int w = state.textRenderer().method_1727(Character.toString(codePoint));
            if (p.x >= cursor[0] && p.x < cursor[0] + w) {
                consumer.accept(style);
                return false;
            }
            cursor[0] += w;
            return true;
        });
    }

    /** The pose, the opacity and the clip (null: none) the lines are drawn with. */
    record class_12227(Matrix3x2f comp_5151, float comp_5152, class_8030 comp_5153) {
        public class_12227(Matrix3x2f pose) {
            this(pose, 1.0F, null);
        }
    }
}
