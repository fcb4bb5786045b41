// Stand-in for the game's class_465 (HandledScreen, a container screen); not served, so written here from HandledScreenHook's targets.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
    protected T field_2797;
    protected class_1735 field_2787;
    protected int field_2776;
    protected int field_2800;
    protected int field_2792 = 176;
    protected int field_2779 = 166;

    protected class_465(class_2561 title) {
        super(title);
    }

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() {
        return this.field_2797;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (this.field_22789 - this.field_2792) / 2;
        this.field_2800 = (this.field_22790 - this.field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // The focused slot is the one under the cursor (its 16×16 square and the 1-pixel rim), or none.
        this.field_2787 = null;
        if (this.field_2797 != null) for (class_1735 slot : this.field_2797.field_7761) {
            int x = mouseX - this.field_2776 - slot.field_7873, y = mouseY - this.field_2800 - slot.field_7872;
            if (slot.method_7682() && x >= -1 && x < 17 && y >= -1 && y < 17) this.field_2787 = slot;
        }
        this.method_71085(context, mouseX, mouseY, deltaTicks);
        this.method_2380(context, mouseX, mouseY);
    }

    /** renders the background, the slots and the focused slot's highlight */
    public void method_71085(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        this.method_64508(context, mouseX, mouseY);
    }

    /** draws the slot highlight behind the items */
    protected void method_64508(class_332 context, int mouseX, int mouseY) {
        if (this.field_2787 != null) context.method_25294(this.field_2776 + this.field_2787.field_7873, this.field_2800 + this.field_2787.field_7872, this.field_2776 + this.field_2787.field_7873 + 16, this.field_2800 + this.field_2787.field_7872 + 16, 0x80FFFFFF);
    }

    /** drawMouseoverTooltip: the focused stack's tooltip (its name, then what the tooltip listeners add) beside the cursor */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        if (this.field_2787 == null || this.field_2787.method_7677().method_7960()) return;
        int y = mouseY - 12;
        for (class_2561 line : this.field_2787.method_7677().method_7950(null, class_310.method_1551().field_1724, null)) {
            context.method_27535(this.field_22793, line, mouseX + 12, y += 10, -1);
        }
    }
}
