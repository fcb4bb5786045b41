// Stand-in for the game's class_5348 (StringVisitable); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_5348 {
    String getString();

    /** visit: hands the plain string to the visitor. */
    default <T> java.util.Optional<T> method_27657(class_5245<T> visitor) {
        return visitor.method_32901(this.getString());
    }

    /** Visitor */
    interface class_5245<T> {
        java.util.Optional<T> method_32901(String string);
    }

    /** StyledVisitor */
    interface class_5246<T> {
        java.util.Optional<T> method_27660(class_2583 style, String string);
    }

    /** TERMINATE_VISIT */
    java.util.Optional<class_3902> field_25309 = java.util.Optional.of(class_3902.field_17274);

    /** visit with a style: hands the plain string and the style to the visitor. */
    default <T> java.util.Optional<T> method_27658(class_5246<T> visitor, class_2583 style) {
        return visitor.method_27660(style, this.getString());
    }

    static class_5348 method_29430(String text) {
        return class_2561.method_43470(text);
    }
}
