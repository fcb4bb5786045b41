// Stand-in for the game's class_824 (BlockEntityRenderDispatcher); not served, so written here from the mod's calls.
package net.minecraft;

public class class_824 {
    /** Stand-in: the renderers by block-entity class (none registered unless set). */
    public final java.util.Map<Class<?>, class_827<?>> renderers = new java.util.HashMap<>();

    /** get the renderer of a block entity, or null */
    public class_827<?> method_3550(class_2586 entity) {
        return this.renderers.get(entity.getClass());
    }
}
