// Stand-in for the game's class_526 (SelectWorldScreen, the singleplayer world list); not served, so written here from the mod's calls.
package net.minecraft;

public class class_526 extends class_437 {
    protected final class_437 field_3221;

    public class_526(class_437 parent) {
        super(class_2561.method_43470("Select World"));
        this.field_3221 = parent;
    }
}
