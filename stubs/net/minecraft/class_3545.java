// Stand-in for the game's class_3545 (Pair); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3545<A, B> {
    private final A left;
    private final B right;

    public class_3545(A left, B right) {
        this.left = left;
        this.right = right;
    }

    public A method_15442() {
        return this.left;
    }

    public B method_15441() {
        return this.right;
    }
}
