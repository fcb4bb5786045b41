// Stand-in for the game's class_429 (OptionsScreen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 field_2501;
    private final class_315 field_2502;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Options"));
        this.field_2501 = parent;
        this.field_2502 = options;
    }
}
