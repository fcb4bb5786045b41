// Stand-in for the game's class_3966 (EntityHitResult); not served, so written here from the mod's calls.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 method_17782() {
        return this.entity;
    }

    @Override
    public class_240 method_17783() {
        return class_240.field_1331;
    }

    /** getPos: where the entity was hit (its position) */
    public class_243 method_17784() {
        return this.entity.method_73189();
    }
}
