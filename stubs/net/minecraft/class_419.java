// Stand-in for the game's class_419 (DisconnectedScreen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 field_2456;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.field_2456 = parent;
    }
}
