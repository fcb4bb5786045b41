// Stand-in for the game's class_4599 (BufferBuilderStorage); not served, so written here from the mod's calls.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 field_20958 = new class_4597.class_4598();

    /** getEntityVertexConsumers */
    public class_4597.class_4598 method_23000() {
        return this.field_20958;
    }
}
