// Stand-in for the game's class_3610 (FluidState); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3610 {
    public static final class_3610 EMPTY = new class_3610(null);
    private final class_6862<class_3611> tag;

    public class_3610(class_6862<class_3611> tag) {
        this.tag = tag;
    }

    public boolean method_15769() {
        return this.tag == null;
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return tag.equals(this.tag);
    }
}
