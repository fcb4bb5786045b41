// Stand-in for the game's class_1106 (EntityTrackingSoundInstance); not served, so written here from SoundEntityAccessor's target.
package net.minecraft;

public class class_1106 implements class_1113 {
    private final class_2960 id;
    private final class_1297 field_5455;

    public class_1106(class_2960 id, class_1297 entity) {
        this.id = id;
        this.field_5455 = entity;
    }

    @Override
    public class_2960 method_4775() {
        return this.id;
    }

    /**
     * Reads the entity's position live; the game copies it each tick.
     */
    @Override
    public double method_4784() {
        return this.field_5455.method_23317();
    }

    @Override
    public double method_4779() {
        return this.field_5455.method_23318();
    }

    @Override
    public double method_4778() {
        return this.field_5455.method_23321();
    }
}
