// Stand-in for the game's class_481 (CreativeInventoryScreen); not served, so written here from the mod's calls.
package net.minecraft;

public class class_481 extends class_465<class_1703> {
    public class_481(class_1703 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
