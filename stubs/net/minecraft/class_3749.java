// Stand-in for the game's class_3749 (a block kind the held-item renderer places apart); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3749 extends class_2248 {
    public class_3749(String id) {
        super(id);
    }
}
