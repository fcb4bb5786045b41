// Stand-in for the game's class_1799 (ItemStack); not served, so written here from the mod's calls.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799();
    private final class_1792 item;
    private int count;
    /** Stand-in: a crossbow stack holds a loaded projectile. */
    public boolean charged;
    private final java.util.Map<class_9331<?>, Object> components = new java.util.HashMap<>();

    private class_1799() {
        this(null, 0);
    }

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || this.item == null || this.item == class_1802.field_8162 || this.count <= 0;
    }

    public class_1792 method_7909() {
        return this.method_7960() ? class_1802.field_8162 : this.item;
    }

    public boolean method_31574(class_1792 item) {
        return this.method_7909() == item;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return this.method_7909().tags.contains(tag);
    }

    public int method_7947() {
        return this.method_7960() ? 0 : this.count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        this.count -= amount;
    }

    private int damage;

    public int method_7936() {
        return this.method_7909().maxDamage;
    }

    public int method_7919() {
        return this.damage;
    }

    public int method_7914() {
        return this.method_7909().maxCount;
    }

    public class_1799 method_7972() {
        return this.method_46651(this.count);
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        if (this.method_7960()) return field_8037;
        class_1799 copy = new class_1799(this.item, count);
        copy.components.putAll(this.components);
        return copy;
    }

    /** getName: the custom name if set, else the item's id. */
    public class_2561 method_7964() {
        Object name = this.components.get(class_9334.field_49631);
        return name instanceof class_2561 text ? text : class_2561.method_43470(this.method_7909().id());
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) {
        return (T) this.components.get(type);
    }

    public <T> T method_57379(class_9331<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) this.components.put(type, value);
        return old;
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.components.equals(b.components);
    }

    /** finishUsing */
    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return this;
    }

    /** Stand-in: the stack's attribute modifiers (an item's own, such as a sword's damage, are set by whoever makes it). */
    public final java.util.Map<class_6880<class_1320>, class_1322> attributeModifiers = new java.util.LinkedHashMap<>();

    /** applyAttributeModifiers for a slot */
    public void method_57354(class_1304 slot, java.util.function.BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        this.attributeModifiers.forEach(consumer);
    }

    /** getUseAction */
    public class_1839 method_7976() {
        return this.method_7909().useAction;
    }

    /** getTooltip: the stack's name, then what the tooltip listeners add. */
    public java.util.List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        java.util.List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(this.method_7964());
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    /** getComponents (the stand-in keeps them as a plain map) */
    public java.util.Map<class_9331<?>, Object> method_57353() {
        return java.util.Collections.unmodifiableMap(this.components);
    }

    /** hasGlint: the stack is enchanted */
    public boolean method_7958() {
        return this.method_57826(class_9334.field_49633);
    }

    /** getMaxUseTime */
    public int method_7935(class_1309 user) {
        return this.method_7909().maxUseTime;
    }

    /** isDamageable */
    public boolean method_7963() {
        return this.method_7909().maxDamage > 0;
    }

    /** areEqual: same item, count and components */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    /** contains a component */
    public boolean method_57826(class_9331<?> type) {
        return this.components.containsKey(type);
    }
}
