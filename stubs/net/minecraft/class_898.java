// Stand-in for the game's class_898 (EntityRenderDispatcher); not served, so written here from the mixins' targets and the mod's calls.
package net.minecraft;

public class class_898 {
    public class_4184 field_4686 = new class_4184();
    private class_897<class_1297, class_10017> fallback;
    private class_922<class_1309, class_10042, class_583<class_10042>> living;
    private class_1007 player;
    private class_916 item;

    /** Stand-in for the resource reload that builds the renderers; the client runs it after the mods' init, as the game does. */
    public void reload() {
        class_5617.class_5618 context = new class_5617.class_5618();
        this.fallback = new class_897<>(context);
        this.living = new class_922<>(context, new class_583<>());
        this.player = new class_1007(context);
        this.item = new class_916(context);
    }

    /** configure: the world, camera and targeted entity that the frame draws with */
    public void method_3941(class_1937 world, class_4184 camera, class_1297 target) {
        this.field_4686 = camera;
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T, ?> method_3953(T entity) {
        if (entity instanceof class_742) return (class_897<? super T, ?>) (Object) this.player;
        if (entity instanceof class_1542) return (class_897<? super T, ?>) (Object) this.item;
        if (entity instanceof class_1309) return (class_897<? super T, ?>) (Object) this.living;
        return (class_897<? super T, ?>) (Object) this.fallback;
    }

    /** shouldRender */
    public boolean method_3950(class_1297 entity, class_4604 frustum, double x, double y, double z) {
        return !entity.method_31481() && (frustum == null || frustum.method_74404(entity.method_23317(), entity.method_23318(), entity.method_23321()));
    }

    /** getAndUpdateRenderState */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_10017 method_72977(class_1297 entity, float tickDelta) {
        class_897 renderer = this.method_3953(entity);
        class_10017 state = renderer.createRenderState();
        renderer.method_62354(entity, state, tickDelta);
        class_1297 camera = this.field_4686.method_19331();
        if (camera != null) {
            double dx = entity.method_23317() - camera.method_23317(), dy = entity.method_23318() - camera.method_23318(), dz = entity.method_23321() - camera.method_23321();
            state.field_53332 = dx * dx + dy * dy + dz * dz;
        }
        return state;
    }

    /** Stand-in: draws one entity's state with its renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(class_1297 entity, class_10017 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        class_897 renderer = this.method_3953(entity);
        if (renderer == this.item) this.item.method_3996((class_10039) state, matrices, queue, camera);
        else renderer.method_3936(state, matrices, queue, camera);
    }

    /** render: draws a render state with the renderer of its kind, offset by x, y, z */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_72976(class_10017 state, class_12075 camera, double x, double y, double z, class_4587 matrices, class_11659 queue) {
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        if (state instanceof class_10039 itemState) this.item.method_3996(itemState, matrices, queue, camera);
        else ((class_897) (state instanceof class_10055 ? this.player : state instanceof class_10042 ? this.living : this.fallback)).method_3936(state, matrices, queue, camera);
        matrices.method_22909();
    }

    /** getLight of an entity: full bright in the stand-in */
    public int method_23168(class_1297 entity) {
        return 0xF000F0;
    }
}
