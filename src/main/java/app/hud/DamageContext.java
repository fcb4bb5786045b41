/*
 * Pairs a class_1297 with a class_1282 in final fields set once by the constructor, adding only
 * getters to whatever FlagState provides.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1282;
import net.minecraft.class_1297;

@Environment(EnvType.CLIENT)
public final class DamageContext extends FlagState {
    private final class_1297 entity;
    private final class_1282 source;

    public final class_1282 getSource() {
        return this.source;
    }

    public final class_1297 getEntity() {
        return this.entity;
    }

    public DamageContext(class_1297 entity, class_1282 source) {
        this.entity = entity;
        this.source = source;
    }
}
