// Stand-in for the game's class_916 (ItemEntityRenderer); not served, so written here from ItemEntityPhysicsMixin's targets.
package net.minecraft;

/**
 * The stack's bounds argument goes unused in this stub: every copy after the first is shifted at
 * random by up to 0.15 on each axis, while the game uses the item's bounds to space the copies.
 */
public class class_916 extends class_897<class_1542, class_10039> {
    private final class_5819 field_4725 = class_5819.method_43047();

    public class_916(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_10039 createRenderState() {
        return new class_10039();
    }

    @Override
    public void method_62354(class_1542 entity, class_10039 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        this.method_62470(entity, state, tickDelta);
    }

    /** updateRenderState for an item entity */
    public void method_62470(class_1542 entity, class_10039 state, float tickDelta) {
        state.field_53435 = entity.field_7203;
        state.field_55312 = entity.method_5628();
        class_310.method_1551().method_65386().method_65598(state.field_55310, entity.method_6983(), class_811.field_4318, entity.method_73183(), null, state.field_55312);
    }

    /** render: bobbing, spinning, then the stack. */
    public void method_3996(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 camera) {
        matrices.method_22903();
        this.field_4725.method_43052(state.field_55312);
        matrices.method_46416(0.0F, (float) Math.sin(state.field_53328 / 10.0F + state.field_53435) * 0.1F + 0.1F, 0.0F);
        matrices.method_22907(class_7833.field_40716.rotation(state.field_53328 / 20.0F + state.field_53435));
        method_72986(matrices, queue, state.field_61820, state, this.field_4725, state.field_55310.method_72173());
        matrices.method_22909();
        super.method_3936(state, matrices, queue, camera);
    }

    /** renders the stack's copies */
    public static void method_72986(class_4587 matrices, class_11659 queue, int light, class_10428 state, class_5819 random, class_238 bounds) {
        for (int i = 0; i < state.field_55311; i++) {
            matrices.method_22903();
            if (i > 0) matrices.method_46416((random.method_43057() * 2.0F - 1.0F) * 0.15F, (random.method_43057() * 2.0F - 1.0F) * 0.15F, (random.method_43057() * 2.0F - 1.0F) * 0.15F);
            state.field_55310.method_65604(matrices, queue, light, class_4608.field_21444, state.field_61821);
            matrices.method_22909();
        }
    }
}
