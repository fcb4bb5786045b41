// Stand-in for the game's class_3726 (ShapeContext); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_3726 {
    /** absent: the context of no entity */
    static class_3726 method_16194() {
        return new class_3726() {
        };
    }

    /** of: the context of an entity */
    static class_3726 method_16195(class_1297 entity) {
        return new class_3726() {
        };
    }
}
