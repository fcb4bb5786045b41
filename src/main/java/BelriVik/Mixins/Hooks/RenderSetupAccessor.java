/*
 * Accessor interface exposing three private fields of class_12247: a String-keyed map, a
 * class_12246 and a class_12245. Callers read them by casting an instance to this interface.
 */
package BelriVik.Mixins.Hooks;

import java.util.Map;

import net.minecraft.class_12245;
import net.minecraft.class_12246;
import net.minecraft.class_12247;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_12247.class)
public interface RenderSetupAccessor {
    @Accessor("field_63987")
    Map<String, ?> belrivik$textures();

    @Accessor("field_63989")
    class_12246 belrivik$outputTarget();

    @Accessor("field_63996")
    class_12245 belrivik$layeringTransform();
}
