/*
 * Gives a null-tolerant way to read the identifier from a possibly null component; it returns null
 * when the component is null, and is marked client-side only.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12079;
import net.minecraft.class_2960;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class IdentifierHelper {
    private IdentifierHelper() {
    }

    public static @Nullable class_2960 extractId(class_12079.@Nullable class_12081 component) {
        return component == null ? null : component.comp_3627();
    }
}
