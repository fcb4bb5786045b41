// Stand-in for the game's class_2561 (Text); not served, so written here from the mod's calls. A text is its plain string,
// its style and its siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    String getString();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** getContent: plain text unless a stand-in text says otherwise */
    default class_7417 method_10851() {
        return new class_7417() {
        };
    }

    default class_5481 method_30937() {
        String s = this.getString();
        class_2583 style = this.method_10866();
        return visitor -> {
            for (int i = 0, n = 0; i < s.length(); n++) {
                int c = s.codePointAt(i);
                if (!visitor.accept(n, style, c)) return false;
                i += Character.charCount(c);
            }
            return true;
        };
    }

    /** copy: a mutable text with the same string and style. */
    default class_5250 method_27661() {
        return new class_5250(this.getString()).method_10862(this.method_10866());
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "" : text);
    }

    static class_2561 method_30163(String text) {
        return method_43470(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }
}
