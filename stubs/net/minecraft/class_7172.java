// Stand-in for the game's class_7172 (SimpleOption, one options value); not served, so written here from the mod's calls.
package net.minecraft;

public class class_7172<T> {
    T field_37868;

    public class_7172(T value) {
        this.field_37868 = value;
    }

    public T method_41753() {
        return this.field_37868;
    }

    public void method_41748(T value) {
        this.field_37868 = value;
    }
}
