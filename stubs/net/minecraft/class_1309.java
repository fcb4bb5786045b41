// Stand-in for the game's class_1309 (LivingEntity); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20.0F;
    public boolean field_6252;
    public class_1268 field_6266;
    public int field_6235;

    public class_1309(class_1937 world) {
        super(world);
    }

    public float method_6032() {
        return this.health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, health);
    }

    public float method_6063() {
        return 20.0F;
    }

    public class_1799 method_6047() {
        return this.method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return this.method_5998(class_1268.field_5810);
    }

    public class_1799 method_5998(class_1268 hand) {
        return this.method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    /** setStackInHand */
    public void method_6122(class_1268 hand, class_1799 stack) {
        this.method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    private final java.util.EnumMap<class_1304, class_1799> equipment = new java.util.EnumMap<>(class_1304.class);

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return this.equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        this.equipment.put(slot, stack);
    }

    /** getPreferredEquipmentSlot: where the item is worn, else the main hand. */
    public class_1304 method_32326(class_1799 stack) {
        class_1304 slot = stack.method_7909().equipSlot;
        return slot == null ? class_1304.field_6173 : slot;
    }

    @Override
    public void method_5670() {
        this.field_6220 = this.field_6283;
        super.method_5670();
        if (this.field_6235 > 0) this.field_6235--;
        this.lastSwingProgress = this.swingProgress;
        if (this.field_6252 && ++this.swingTicks >= SWING_TICKS) {
            this.swingTicks = 0;
            this.field_6252 = false;
        }
        this.swingProgress = this.field_6252 ? (float) this.swingTicks / SWING_TICKS : 0.0F;
    }

    /** Stand-in: a swing runs its progress from 0 to 1 over these ticks, then ends. */
    private static final int SWING_TICKS = 6;
    private int swingTicks;
    private float swingProgress, lastSwingProgress;

    /** Stand-in: the swing's progress between ticks (0 at rest). */
    public float swingProgress(float tickDelta) {
        float delta = this.swingProgress - this.lastSwingProgress;
        return this.lastSwingProgress + (delta < 0.0F ? delta + 1.0F : delta) * tickDelta;
    }

    public void method_6104(class_1268 hand) {
        this.method_23667(hand, false);
    }

    /** swingHand(hand, fromServerPlayer) */
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        // A swing past its first half (or none) starts again; the next tick puts it at its start.
        if (!this.field_6252 || this.swingTicks >= SWING_TICKS / 2) this.swingTicks = -1;
        this.field_6252 = true;
        this.field_6266 = hand;
    }

    /** onDeath */
    public void method_6078(class_1282 damageSource) {
    }

    @Override
    public void method_5711(byte status) {
        if (status == 3) {
            this.method_6033(0.0F);
        } else if (status == 2) {
            this.field_6235 = 10;
        }
    }

    public int field_6213;
    public int field_6254;
    public boolean field_64356;
    private final java.util.Set<class_6880<class_1291>> effects = new java.util.HashSet<>();

    /** isDead */
    public boolean method_29504() {
        return this.method_6032() <= 0.0F;
    }

    /** animateDamage (the hurt tilt from a yaw) */
    public void method_5879(float yaw) {
        this.field_6254 = 10;
        this.field_6235 = this.field_6254;
    }

    public float field_6241, field_6283;
    /** the body yaw of the last tick */
    public float field_6220;

    /** getScale */
    public float method_55693() {
        return 1.0F;
    }
    private float absorption;
    private final java.util.Map<class_6880<class_1291>, class_1293> effectInstances = new java.util.LinkedHashMap<>();
    private boolean usingItem;

    @Override
    public boolean method_5805() {
        return super.method_5805() && this.method_6032() > 0.0F;
    }

    public float method_6067() {
        return this.absorption;
    }

    public void method_6073(float absorption) {
        this.absorption = Math.max(0.0F, absorption);
    }

    /** getArmor */
    public int method_6096() {
        return 0;
    }

    /** getAttributeValue */
    public double method_45325(class_6880<class_1320> attribute) {
        return attribute.comp_349().method_6116();
    }

    public boolean method_6101() {
        return false;
    }

    public boolean method_6115() {
        return this.usingItem;
    }

    /** Stand-in: starts or stops using the held item. */
    public void setUsingItem(boolean usingItem) {
        this.usingItem = usingItem;
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return this.effectInstances.get(effect);
    }

    public java.util.Collection<class_1293> method_6026() {
        return this.effectInstances.values();
    }

    /** addStatusEffect */
    public boolean method_37222(class_1293 effect, class_1297 source) {
        this.effectInstances.put(effect.method_5579(), effect);
        this.effects.add(effect.method_5579());
        return true;
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> effect) {
        this.effects.remove(effect);
        return this.effectInstances.remove(effect) != null;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return this.effects.contains(effect);
    }

    /** Stand-in: gives or takes a status effect. */
    public void setEffect(class_6880<class_1291> effect, boolean active) {
        if (active) this.effects.add(effect);
        else this.effects.remove(effect);
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    /** getAttributeValue: the attribute's default (no modifiers are kept on the entity) */
    public double method_45326(class_6880<class_1320> attribute) {
        return attribute.comp_349().method_6116();
    }

    /** Stand-in: the hand in use and for how many ticks. */
    public class_1268 activeHand = class_1268.field_5808;
    public int useTicks;

    /** getActiveHand */
    public class_1268 method_6058() {
        return this.activeHand;
    }

    /** getActiveItem */
    public class_1799 method_6030() {
        return this.usingItem ? this.method_6118(this.activeHand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171) : class_1799.field_8037;
    }

    /** getItemUseTime */
    public int method_6048() {
        return this.usingItem ? this.useTicks : 0;
    }

    /** getItemUseTimeLeft */
    public int method_6014() {
        return this.usingItem ? this.method_6030().method_7935(this) - this.useTicks : 0;
    }

    /** Stand-in: a 0..1 progress the mod compares with 1 (ItemStackInfo's spear state). */
    public float impactProgress;

    public float method_75879(float tickDelta) {
        return this.impactProgress;
    }

    /** Stand-in: gliding with an elytra. */
    public boolean gliding;

    /** isGliding */
    public boolean method_6128() {
        return this.gliding;
    }

    /** isUsingRiptide */
    public boolean method_6123() {
        return false;
    }

    /** the body yaw between ticks */
    public float method_61415(float tickDelta) {
        return this.method_36454();
    }
}
