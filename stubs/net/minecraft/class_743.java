// Stand-in for the game's class_743 (KeyboardInput); not served, so written here from KeyboardInputMixin's target.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 field_3902;

    public class_743(class_315 options) {
        this.field_3902 = options;
    }

    private static float multiplier(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }

    /** tick: reads the movement keys */
    @Override
    public void method_3129() {
        class_315 o = this.field_3902;
        this.field_54155 = new class_10185(o.field_1894.method_1434(), o.field_1881.method_1434(), o.field_1913.method_1434(), o.field_1849.method_1434(), o.field_1903.method_1434(), o.field_1832.method_1434(), o.field_1867.method_1434());
        this.field_55868 = new class_241(multiplier(this.field_54155.comp_3161(), this.field_54155.comp_3162()), multiplier(this.field_54155.comp_3159(), this.field_54155.comp_3160())).method_35581();
    }
}
