// Stand-in for the game's class_11239 (a special GUI element renderer); not served, so written here from the mod's calls (WardrobeRenderer).
package net.minecraft;

public abstract class class_11239<T extends class_11256> {
    protected final class_4597.class_4598 field_59933;

    protected class_11239(class_4597.class_4598 vertexConsumers) {
        this.field_59933 = vertexConsumers;
    }

    public abstract Class<T> method_70903();

    protected abstract String method_70906();

    protected abstract float method_70907(int width, int height);

    protected abstract void method_70905(T element, class_4587 matrices);

    /** Stand-in: draws an element (the game draws it into its own texture, then onto the GUI). */
    public final void render(T element) {
        this.method_70905(element, new class_4587());
    }
}
