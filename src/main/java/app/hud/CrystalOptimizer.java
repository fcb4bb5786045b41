/*
 * Combat module with two independent behaviours. On each tick, while the no-pause toggle is on and
 * either hand holds an item that isCrystalItem accepts, it lowers the use cooldown read through
 * IMinecraftClientMixin to the configured pause. On attack, when breakAfterHitSetting is on, the
 * target is a class_1511 and hasCrystalInHand passes, it calls method_2945 on client.field_1687
 * with the target's method_5628 id.
 */
package app.hud;

import BelriVik.Mixins.Access.IMinecraftClientMixin;

import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

public final class CrystalOptimizer extends Module implements ClientEventHandler, Disableable, KeyListener {

    /**
     * The pause slider is enabled only while noPauseSetting is on. isEnabled reads that field when
     * called, not during construction, so it can be declared after this one.
     */
    private final FloatSetting pauseSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return CrystalOptimizer.this.noPauseSetting.isToggled();
        }
    }.withDisplayName("Пауза, тиков").withValue(0.0f).withMin(0.0f).withMax(4.0f).withStep(1.0f);
    private final BooleanSetting noPauseSetting = new BooleanSetting().withDisplayName("Без паузы установки").withToggled(true);
    private final BooleanSetting breakAfterHitSetting = new BooleanSetting().withDisplayName("Убирать сразу после удара").withToggled(true);
    private final BooleanSetting obsidianSetting = new BooleanSetting().withDisplayName("Обсидиан тоже").withToggled(true);

    public CrystalOptimizer() {
        super(new ModuleInfo("CrystalOptimizer", ModuleCategory.COMBAT, "Ставит кристаллы без ванильной паузы и убирает разбитый кристалл сразу."));
        this.addSettings(this.noPauseSetting, this.pauseSetting, this.breakAfterHitSetting, this.obsidianSetting);
    }

    @Override
    public final void onTick(TickEvent event) {
        if (!(this.noPauseSetting.isToggled() && client.field_1724 != null)) {
            return;
        }

        if (!this.holdsCrystalItems()) {
            return;
        }

        // The pause is rounded to a whole tick count from 0 to 4, and the cooldown is only ever
        // lowered. For example, a cooldown of 4 with pause 1 becomes 1, while a cooldown of 0
        // stays 0.
        int maxCooldown = Math.round(this.pauseSetting.getValue());
        IMinecraftClientMixin mixin = (IMinecraftClientMixin) client;
        if (mixin.getUseCooldown() > maxCooldown) mixin.setUseCooldown(maxCooldown);
    }

    private boolean holdsCrystalItems() {
        return this.isCrystalItem(client.field_1724.method_6047()) || this.isCrystalItem(client.field_1724.method_6079());
    }

    @Override
    public final void onAttack(HitEvent event) {
        if (!(this.breakAfterHitSetting.isToggled() && client.field_1687 != null && client.field_1724 != null)) {
            return;
        }

        class_1297 target = event.getTarget();
        if (!(target instanceof class_1511)) {
            return;
        }

        if (!this.hasCrystalInHand()) {
            return;
        }

        client.field_1687.method_2945(target.method_5628(), class_1297.class_5529.field_26998);
    }

    private boolean isCrystalItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        // class_1802.field_8301 always counts. The two other items count only while
        // obsidianSetting is on.
        if (stack.method_31574(class_1802.field_8301)) {
            return true;
        }

        return this.obsidianSetting.isToggled() && (stack.method_31574(class_1802.field_8281) || stack.method_31574(class_1802.field_22421));
    }

    /**
     * Despite its name, this checks the main-hand stack for attack damage above zero or a positive
     * level of class_1893.field_9118. It returns false outright when method_7325 is true for
     * client.field_1724.
     */
    private boolean hasCrystalInHand() {
        if (client.field_1724.method_7325()) {
            return false;
        }

        class_1799 stack = client.field_1724.method_6047();
        return AttackDamageUtil.getAttackDamage(client.field_1724, stack) > 0.0f || this.getCrystalEnchantLevel(stack) > 0;
    }

    private int getCrystalEnchantLevel(class_1799 stack) {
        if (stack == null || stack.method_7960() || client.field_1687 == null) {
            return 0;
        }
        // The enchantment is looked up through method_30349 and method_30530. If the entry is
        // absent, the level is 0 instead of an exception.
        class_6880 enchantment = client.field_1687.method_30349().method_30530(class_7924.field_41265).method_46746(class_1893.field_9118).orElse(null);
        return enchantment == null ? 0 : class_1890.method_8225(enchantment, stack);
    }
}
