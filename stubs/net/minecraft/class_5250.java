// Stand-in for the game's class_5250 (MutableText); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;
    /** Stand-in: set to a class_2588 for a translatable text. */
    public class_7417 textContent;

    @Override
    public class_7417 method_10851() {
        return this.textContent != null ? this.textContent : class_2561.super.method_10851();
    }

    public class_5250(String content) {
        this.content = content;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(this.content);
        for (class_2561 s : this.siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override
    public class_2583 method_10866() {
        return this.style;
    }

    @Override
    public List<class_2561> method_10855() {
        return this.siblings;
    }

    public class_5250 method_10852(class_2561 text) {
        this.siblings.add(text);
        return this;
    }

    /** Stand-in: the formatting last applied. */
    public class_124 formatting;

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
