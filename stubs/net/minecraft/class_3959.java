// Stand-in for the game's class_3959 (RaycastContext) and its class_3960 (ShapeType) and class_242 (FluidHandling); not
// served, so written here from the mod's calls.
package net.minecraft;

public class class_3959 {
    /** Stand-in: the segment the ray runs along. */
    public final class_243 start, end;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_3726 context) {
        this.start = start;
        this.end = end;
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this(start, end, shapeType, fluidHandling, class_3726.method_16195(entity));
    }

    public enum class_3960 {
        field_17558
    }

    public enum class_242 {
        field_1348
    }
}
