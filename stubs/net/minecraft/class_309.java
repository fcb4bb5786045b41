// Stand-in for the game's class_309 (Keyboard, the keyboard handler); not served, so written here from the mod's calls and
// the mixins' targets. Holds the clipboard.
package net.minecraft;

public class class_309 {
    private final class_310 field_1678;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    /** onKey: a screen takes the press; with no screen open the key bindings do (T opens the chat). */
    public void method_1466(long window, int action, class_11908 input) {
        if (window != this.field_1678.method_22683().method_4490()) return;
        class_3675.setKeyDown(input.comp_4795(), action != 0);
        // F2 (the screenshot key) saves a screenshot on any screen; the result is shown in the chat.
        if (action == 1 && input.comp_4795() == 291) {
            class_318.method_1659(this.field_1678.field_1697, this.field_1678.method_1522(), text -> this.field_1678.execute(() -> this.field_1678.field_1705.method_1743().method_1812(text)));
            return;
        }
        class_437 screen = this.field_1678.field_1755;
        if (screen != null) {
            if (action != 0) screen.method_25404(input);
            return;
        }
        class_304.method_1416(input.comp_4795(), action != 0);
        if (action == 1) {
            class_304.method_1420(input.comp_4795());
        }
    }

    /** onChar: typed characters go to the open screen. */
    public void method_1457(long window, class_11905 input) {
        if (window == this.field_1678.method_22683().method_4490() && this.field_1678.field_1755 != null) this.field_1678.field_1755.method_25400(input);
    }

    public String method_1460() {
        return this.clipboard;
    }

    public void method_1455(String text) {
        this.clipboard = text;
    }
}
