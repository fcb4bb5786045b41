// Stand-in for the game's class_338 (ChatHud); not served, so written here from the mod's calls and the mixins' targets.
// Keeps the chat's lines; each line added is printed as the player would see it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 field_2062;
    private final class_8657 field_2063 = new class_8657();
    private final List<class_303> field_2061 = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();
    private int field_2066;
    private boolean field_2067;

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    /** render */
    public void method_75804(class_332 context, class_327 textRenderer, int currentTick, int mouseX, int mouseY, boolean focused, boolean interactable) {
        if (this.method_23677()) return;
        int baseY = context.method_51443() - 40;
        int lineHeight = this.method_44752();
        for (int i = 0; i + this.field_2066 < this.field_2064.size() && i < this.method_1813(); i++) {
            class_303.class_7590 line = this.field_2064.get(i + this.field_2066);
            // Lines vanish at 200 ticks with no fade, while the game fades them out before hiding
            // them.
            if (!focused && currentTick - line.comp_895() >= 200) continue;
            int y = baseY - i * lineHeight;
            context.method_25294(-4, y - lineHeight, this.method_1811() + 4, y, 0x80000000);
            context.method_51430(textRenderer, line.comp_896(), 0, y - lineHeight + 1, -1, true);
        }
    }

    /** a hovered or clicked line's tooltip / click check */
    public void method_75803(class_12225 line, int y, int currentTick, boolean hover) {
        // Hands each visible line to the target where render draws it (y is the scaled screen height).
        int lineHeight = this.method_44752();
        for (int i = 0; i + this.field_2066 < this.field_2064.size() && i < this.method_1813(); i++) {
            class_303.class_7590 visible = this.field_2064.get(i + this.field_2066);
            if (!hover && currentTick - visible.comp_895() >= 200) continue;
            line.method_75766((x, font, text) -> x, 0, y - 40 - (i + 1) * lineHeight + 1, line.method_75760(), visible.comp_896());
        }
    }

    /** addToMessageHistory */
    public void method_1803(String message) {
        if (!this.field_2063.isEmpty() && this.field_2063.get(this.field_2063.size() - 1).equals(message)) return;
        if (this.field_2063.size() >= 100) this.field_2063.remove(0);
        this.field_2063.method_52697(message);
    }

    /** addMessage(Text) */
    public void method_1812(class_2561 message) {
        this.method_44811(message, null, null);
    }

    /** addMessage(Text, signature, indicator) */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        class_303 line = new class_303(this.field_2062.field_1705.method_1738(), message, signature, indicator);
        System.out.println("[chat] " + message.getString());
        this.method_1815(line);
        this.method_58744(line);
    }

    /** adds the visible (wrapped) lines */
    private void method_1815(class_303 line) {
        // Each message becomes one line with no wrapping to the chat width, unlike the game.
        this.field_2064.add(0, new class_303.class_7590(line.comp_892(), line.comp_893().method_30937(), line.indicator(), true));
        while (this.field_2064.size() > 100) this.field_2064.remove(this.field_2064.size() - 1);
    }

    /** adds to the logged messages */
    private void method_58744(class_303 line) {
        this.field_2061.add(0, line);
        while (this.field_2061.size() > 100) this.field_2061.remove(this.field_2061.size() - 1);
    }

    /** clear */
    public void method_1808(boolean clearHistory) {
        this.field_2064.clear();
        this.field_2061.clear();
        if (clearHistory) this.field_2063.clear();
    }

    public int method_1811() {
        // The width, line count, line height, scale and hidden state are fixed here, while the
        // game reads them from the chat options.
        return 320;
    }

    public int method_1813() {
        return this.method_1819() ? 20 : 10;
    }

    public boolean method_1819() {
        return this.field_2062.field_1755 instanceof class_408;
    }

    protected boolean method_23677() {
        return false;
    }

    protected int method_44752() {
        return 9;
    }

    protected void method_44813() {
        this.field_2066 = 0;
    }

    public double method_1814() {
        return 1.0;
    }
}
