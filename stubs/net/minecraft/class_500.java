// Stand-in for the game's class_500 (MultiplayerScreen); not served, so written here from the mod's calls and ScreenLockHooks' target.
package net.minecraft;

public class class_500 extends class_437 {
    protected final class_437 field_3049;
    private class_4185 field_3041;
    private class_4185 field_3047;
    protected class_4267 field_3043;
    private class_641 field_3040;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.field_3049 = parent;
    }

    @Override
    protected void method_25426() {
        this.field_3040 = new class_641(this.field_22787);
        this.field_3040.method_2981();
        this.field_3043 = new class_4267();
        for (int i = 0; i < this.field_3040.method_2984(); i++) this.field_3043.entries.add(new class_4267.class_4270(this.field_3043, this.field_3040.method_2982(i)));
        this.field_3041 = new class_4185(0, 0, 74, 20);
        this.field_3047 = new class_4185(0, 0, 74, 20);
        if (!this.field_3043.entries.isEmpty()) this.field_3043.method_25313(this.field_3043.entries.get(0));
        this.method_20121();
    }

    /** updateButtonActivationStates: edit and delete need a selected server. */
    public void method_20121() {
        boolean selected = this.field_3043.method_25334() != null;
        this.field_3041.field_22763 = selected;
        this.field_3047.field_22763 = selected;
    }
}
