// Stand-in for the game's class_2477 (Language); not served, so written here from the mod's calls.
package net.minecraft;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** reorder: the text in display order */
    public class_5481 method_30934(class_5348 text) {
        return class_2561.method_43470(text.getString()).method_30937();
    }
}
