// Stand-in for the game's class_3917 (ScreenHandlerType); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3917<T> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1");
    public static final class_3917<class_1707> field_18665 = new class_3917<>("generic_9x2");
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");
    public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4");
    public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5");
    public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6");
    private final String id;

    /**
     * Unlike the game's type, which is built with a handler factory, this stub holds only a name.
     */
    public class_3917(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
