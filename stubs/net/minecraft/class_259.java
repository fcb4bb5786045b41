// Stand-in for the game's class_259 (VoxelShapes); not served, so written here from the mod's calls.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    /** fullCube: one shared instance, so callers may compare by identity */
    public static class_265 method_1077() {
        return FULL_CUBE;
    }
}
