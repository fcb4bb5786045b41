// Stand-in for the game's class_342 (TextFieldWidget); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

public class class_342 {
    private final class_327 field_2105;
    private String field_2092 = "";
    private int field_2103;
    private int field_2102;
    private int field_2101;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        // Position, size and text arguments are ignored.
        this.field_2105 = textRenderer;
    }

    public String method_1882() {
        return this.field_2092;
    }

    public void method_1852(String text) {
        this.field_2092 = text;
        this.field_2102 = this.field_2103 = text.length();
    }

    /** write: inserts at the cursor, replacing the selection. */
    public void method_1867(String text) {
        int a = Math.min(this.field_2102, this.field_2103), b = Math.max(this.field_2102, this.field_2103);
        // No maximum-length cut or character filter is applied, unlike the game.
        this.field_2092 = this.field_2092.substring(0, a) + text + this.field_2092.substring(b);
        this.field_2102 = this.field_2103 = a + text.length();
    }

    public boolean method_25400(class_11905 input) {
        this.method_1867(Character.toString(input.comp_4793()));
        return true;
    }

    public boolean method_25404(class_11908 input) {
        // Only backspace (259) is handled; every other key returns false.
        if (input.comp_4795() == 259 && this.field_2102 > 0) {
            this.field_2092 = this.field_2092.substring(0, this.field_2102 - 1) + this.field_2092.substring(this.field_2102);
            this.field_2102 = --this.field_2103;
            return true;
        }
        return false;
    }

    /** the visible text from a first character on */
    private class_5481 method_73211(String text, int firstCharacterIndex) {
        return class_2561.method_43470(text).method_30937();
    }

    /** renderWidget: the visible text and the selection. */
    public void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        String visible = this.field_2092.substring(this.field_2101);
        context.method_51430(this.field_2105, this.method_73211(visible, this.field_2101), 4, 4, -1, true);
        if (this.field_2102 != this.field_2103) {
            int a = Math.min(this.field_2102, this.field_2103), b = Math.max(this.field_2102, this.field_2103);
            int x = this.field_2105.method_1727(this.field_2092.substring(this.field_2101, a));
            context.method_25294(x, 4, x + this.field_2105.method_1727(this.field_2092.substring(a, b)), 13, 0xFF0000FF);
        }
    }
}
