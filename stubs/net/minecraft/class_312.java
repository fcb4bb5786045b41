// Stand-in for the game's class_312 (Mouse, the mouse handler); not served, so written here from the mod's calls and the
// mixins' targets.
package net.minecraft;

public class class_312 {
    private final class_310 field_1779;
    private double field_1795;
    private double field_1794;

    public class_312(class_310 client) {
        this.field_1779 = client;
    }

    /** onMouseButton: a screen takes the click; with no screen open left attacks and right uses. */
    public void method_1601(long window, class_11910 input, int action) {
        if (window != this.field_1779.method_22683().method_4490()) return;
        class_437 screen = this.field_1779.field_1755;
        class_1041 w = this.field_1779.method_22683();
        if (screen != null) {
            class_11909 click = new class_11909(this.field_1795 * w.method_4486() / w.method_4480(), this.field_1794 * w.method_4502() / w.method_4507(), input);
            if (action == 1) screen.method_25402(click, false);
            else screen.method_25406(click);
            return;
        }
        class_304.method_1416(input.comp_4801(), action == 1);
        if (action == 1) {
            class_304.method_1420(input.comp_4801());
            if (input.comp_4801() == 0) this.field_1779.method_1536();
            else if (input.comp_4801() == 1) this.field_1779.method_1583();
        }
    }

    /** onMouseScroll */
    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = this.field_1779.field_1755;
        if (screen != null) screen.method_25401(this.method_68879(this.field_1779.method_22683()), this.method_68883(this.field_1779.method_22683()), horizontal, vertical);
        if (this.field_1779.field_1724 != null && this.field_1779.field_1755 == null && vertical != 0) {
            class_1661 inv = this.field_1779.field_1724.method_31548();
            inv.method_61496(Math.floorMod(inv.method_67532() - (int) Math.signum(vertical), 9));
        }
    }

    /** Stand-in: the cursor is locked (no screen) since the last move, so a move turns the player. */
    private boolean cursorLocked;

    /** onCursorPos: with no screen open the move turns the player (at the default sensitivity, one unit a pixel) */
    public void method_1600(long window, double x, double y) {
        boolean locked = this.field_1779.field_1755 == null;
        if (locked && this.cursorLocked && this.field_1779.field_1724 != null) this.field_1779.field_1724.method_5872(x - this.field_1795, y - this.field_1794);
        this.cursorLocked = locked;
        this.field_1795 = x;
        this.field_1794 = y;
    }

    public double method_1603() {
        return this.field_1795;
    }

    public double method_1604() {
        return this.field_1794;
    }

    /** the cursor's x in scaled GUI units */
    public double method_68879(class_1041 window) {
        return this.field_1795 * window.method_4486() / window.method_4480();
    }

    /** the cursor's y in scaled GUI units */
    public double method_68883(class_1041 window) {
        return this.field_1794 * window.method_4502() / window.method_4507();
    }
}
