// Stand-in for the game's class_437 (Screen); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        this.method_25426();
    }

    protected void method_25426() {
    }

    public void method_25432() {
    }

    public void method_25393() {
    }

    /**
     * This stub's render is empty, while the game's screen draws its added widgets here.
     */
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    /**
     * Only Escape is handled here; the game's screen also passes keys to its focused widget and
     * handles Tab and arrow-key navigation.
     */
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && this.method_25422()) {
            this.method_25419();
            return true;
        }
        return false;
    }

    public boolean method_25400(class_11905 input) {
        return false;
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        this.field_22787.method_1507(null);
    }

    public class_2561 method_25440() {
        return this.field_22785;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    public boolean method_25403(class_11909 click, double dx, double dy) {
        return false;
    }

    public boolean method_25406(class_11909 click) {
        return false;
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    public boolean method_25421() {
        return true;
    }
}
