// Stand-in for the game's class_1656 (a player's abilities); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1656 {
    /** creative mode */
    public boolean field_7477;
    /** flying */
    public boolean field_7479;
}
