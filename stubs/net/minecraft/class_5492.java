// Stand-in for the game's class_5492 (a text's character styling for an edit box); not served, so written here from TextMaskHook's target.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2IntFunction;
import java.util.function.UnaryOperator;

public class class_5492 {
    public final class_5348 text;

    private class_5492(class_5348 text) {
        this.text = text;
    }

    public static class_5492 method_30943(class_5348 text, Int2IntFunction codePointMapper, UnaryOperator<String> shaper) {
        return new class_5492(text);
    }
}
