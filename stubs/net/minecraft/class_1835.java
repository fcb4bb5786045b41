// Stand-in for the game's class_1835 (TridentItem); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835(String id) {
        super(id);
    }
}
