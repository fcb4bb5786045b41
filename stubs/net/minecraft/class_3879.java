// Stand-in for the game's class_3879 (Model) and its class_9948 (a model of one part); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3879 {
    public class_1921 method_23500(class_2960 texture) {
        return new class_1921(texture.toString(), null);
    }

    public static class class_9948 extends class_3879 {
    }
}
