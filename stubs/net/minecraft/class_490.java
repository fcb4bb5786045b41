// Stand-in for the game's class_490 (InventoryScreen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_490 extends class_465<class_1723> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43470("Inventory"));
    }
}
