// Stand-in for the game's class_4969 (RespawnAnchorBlock); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4969 extends class_2248 {
    public class_4969(String id) {
        super(id);
    }
}
