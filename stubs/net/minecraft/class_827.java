// Stand-in for the game's class_827 (BlockEntityRenderer); not served, so written here from the mod's calls.
package net.minecraft;

public interface class_827<T extends class_2586> {
    /** render from a render state */
    void method_3569(class_11953 state, class_4587 matrices, class_11659 queue, class_12075 camera);

    /** rendersOutsideBoundingBox */
    default boolean method_3563() {
        return false;
    }
}
