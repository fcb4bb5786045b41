// Stand-in for the game's class_11890 (a player-like entity); not served, so written here from the mixins' targets.
package net.minecraft;

public class class_11890 extends class_1309 {
    public class_11890(class_1937 world) {
        super(world);
    }
}
