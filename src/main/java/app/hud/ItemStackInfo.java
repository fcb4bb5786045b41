/*
 * Wraps one replaceable item stack, swapped in by setStack and returning this, and answers
 * ItemInfo queries by reading its registry id, tags, components and use action. Item and tag
 * lookups for the Kind and Group enums are resolved lazily into static arrays indexed by ordinal.
 * A static map translates each vanilla use action to a Use constant by name. A fixed set of
 * vanilla path ids decides both isBlockItem and isDamageable.
 */
package app.hud;

import java.util.EnumMap;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalItemTags;
import net.minecraft.class_12123;
import net.minecraft.class_1764;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1828;
import net.minecraft.class_1839;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_3749;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.class_9463;

@Environment(EnvType.CLIENT)
public final class ItemStackInfo implements ItemInfo {

	/**
	 * Filled on demand by getItemForKind; a null lookup result is not remembered and is looked up
	 * again on the next call.
	 */
	private static final class_1792[] kindItemCache = new class_1792[Kind.values().length];
	private class_1799 stack = class_1799.field_8037;
	private static final EnumMap<class_1839, Use> useByMode = new EnumMap<>(class_1839.class);
	private static final class_6862<class_1792>[] groupTagCache = new class_6862[Group.values().length];
	/**
	 * Holds path ids under the minecraft namespace only; the namespace is checked separately
	 * wherever this set is used.
	 */
	private static final Set<String> simpleItemIds;

	/**
	 * Because && binds tighter than ||, any of the three use actions at the end makes the result
	 * true, even for tools. getAttackDamage runs only when all earlier tag and instance checks
	 * have passed.
	 */
	@Override
	public final boolean isHidden() {
		var stack = this.stack;
		var useAction = stack.method_7976();
		// Not a tool or weapon, or its use action is one of the exempt ones
		return !(stack.method_7909() instanceof class_1787)
				&& !stack.method_31573(ConventionalItemTags.RODS)
				&& !stack.method_31573(ConventionalItemTags.TOOLS)
				&& !stack.method_31573(class_3489.field_42611)
				&& !stack.method_31573(ConventionalItemTags.MACE_TOOLS)
				&& useAction != class_1839.field_8949
				&& !(getAttackDamage(stack) > 0.0f)
				|| useAction == class_1839.field_8950
				|| useAction == class_1839.field_8946
				|| useAction == class_1839.field_27079;
	}

	@Override
	public final boolean rendersAsBlock() {
		return isBlockItem(stack);
	}

	/**
	 * The copper golem statue tag is checked first and overrides the namespace rule. For example,
	 * minecraft:ladder gives false, while minecraft:stone gives true.
	 */
	public static boolean isBlockItem(class_1799 stack) {
		if (stack.method_31573(getGroupTag(Group.COPPER_GOLEM_STATUES)))
			return false;

		// Items from other namespaces always render as blocks
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		if (!"minecraft".equals(id.method_12836()))
			return true;

		String path = id.method_12832();
		return !simpleItemIds.contains(path) && !path.equals("bamboo");
	}

	@Override
	public final ItemInfo.SpearState getSpearState() {
		// ticks is the stack's use duration for the player minus (method_6014 + 1). Each flag is
		// true while ticks is below its optional component value, or 0 when that value is absent,
		// plus comp_4957. For example, with i = 5 and a lunge value of 10, ticks = 12 sets lunge
		// to true. The flags are passed in the order charge, lunge, normal.
		class_746 player = class_310.method_1551().field_1724;
		class_12123 spear = stack.method_58694(class_9334.field_63632);
		if (player == null || spear == null)
			return new SpearState(false, false, false, false);
		int ticks = stack.method_7935(player) - (player.method_6014() + 1);
		int i = spear.comp_4957();
		boolean normal =
				ticks < (spear.comp_4958().map(class_12123.class_12124::comp_4965).orElse(0) + i);
		boolean lunge =
				ticks < (spear.comp_4959().map(class_12123.class_12124::comp_4965).orElse(0) + i);
		boolean charge =
				ticks < (spear.comp_4960().map(class_12123.class_12124::comp_4965).orElse(0) + i);
		boolean firstPerson = player.method_75879(0.0f) == 1.0f;
		return new SpearState(charge, lunge, normal, firstPerson);
	}

	public final class_1799 getStack() {
		return stack;
	}

	@Override
	public final boolean isDamageable() {
		return isSimpleItemId(stack, simpleItemIds);
	}

	public static class_1792 getItemForKind(Kind kind) {
		class_1792 cached = kindItemCache[kind.ordinal()];
		if (cached == null) {
			cached = class_7923.field_41178.method_63535(
					class_2960.method_60655(kind.namespace, kind.path));
			kindItemCache[kind.ordinal()] = cached;
		}
		return cached;
	}

	@Override
	public final boolean isEnchantable() {
		return class_1764.method_7781(stack);
	}

	@Override
	public final boolean isInGroup(Group group) {
		return stack.method_31573(getGroupTag(group));
	}

	@Override
	public final boolean isEmpty() {
		return stack.method_7960();
	}

	/**
	 * Adds up the amount of every modifier whose attribute matches class_5134.field_23721 by
	 * comp_349. For example, modifiers of 3.0 and 2.5 give 5.5. A stack without the component
	 * gives 0.
	 */
	private static float getAttackDamage(class_1799 stack) {
		var components = stack.method_58694(class_9334.field_49636);
		if (components == null)
			return 0.0f;

		float damage = 0.0f;

		for (var component : components.comp_2393()) {
			if (component.comp_2395().comp_349() == class_5134.field_23721.comp_349())
				damage += (float) component.comp_2396().comp_2449();
		}

		return damage;
	}

	@Override
	public final boolean isOfKind(Kind kind) {
		return stack.method_31574(getItemForKind(kind));
	}

	public final ItemStackInfo setStack(class_1799 stack) {
		this.stack = stack;
		return this;
	}

	/**
	 * Builds an item-registry tag key from the group's namespace and path, then caches it by
	 * ordinal.
	 */
	public static class_6862<class_1792> getGroupTag(Group group) {
		class_6862<class_1792> cached = groupTagCache[group.ordinal()];
		if (cached == null) {
			cached = class_6862.method_40092(class_7924.field_41197,
					class_2960.method_60655(group.namespace, group.path));
			groupTagCache[group.ordinal()] = cached;
		}
		return cached;
	}

	@Override
	public final boolean isConsumable() {
		// True whenever the item maps to a block other than class_2246.field_10124.
		return class_2248.method_9503(stack.method_7909()) != class_2246.field_10124;
	}

	@Override
	public final boolean isStackable() {
		class_1792 item = stack.method_7909();
		return item instanceof class_1828 || item instanceof class_9463;
	}

	private static boolean isSimpleItemId(class_1799 stack, Set<String> set) {
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		return "minecraft".equals(id.method_12836()) && set.contains(id.method_12832());
	}

	@Override
	public final Use getUseAction() {
		// Falls back to NONE when the map holds no entry for the stack's action.
		return useByMode.getOrDefault(stack.method_7976(), Use.NONE);
	}

	@Override
	public final boolean isSpear() {
		return class_2248.method_9503(stack.method_7909()) instanceof class_3749;
	}

	static {
		// Set.of rejects duplicate elements, so adding an id that is already listed makes class
		// initialisation fail.
		simpleItemIds = Set.of("string", "resin_clump", "vine", "kelp", "seagrass", "iron_bars",
				"glass_pane", "white_stained_glass_pane", "orange_stained_glass_pane",
				"magenta_stained_glass_pane", "light_blue_stained_glass_pane",
				"yellow_stained_glass_pane", "lime_stained_glass_pane", "pink_stained_glass_pane",
				"gray_stained_glass_pane", "light_gray_stained_glass_pane",
				"cyan_stained_glass_pane", "purple_stained_glass_pane", "blue_stained_glass_pane",
				"brown_stained_glass_pane", "green_stained_glass_pane", "red_stained_glass_pane",
				"black_stained_glass_pane", "ladder", "oak_sign", "spruce_sign", "birch_sign",
				"jungle_sign", "acacia_sign", "dark_oak_sign", "mangrove_sign", "cherry_sign",
				"bamboo_sign", "crimson_sign", "warped_sign", "pale_oak_sign", "tripwire_hook",
				"hopper", "cauldron", "rail", "powered_rail", "detector_rail", "activator_rail",
				"repeater", "comparator", "twisting_vines", "weeping_vines", "sniffer_egg",
				"candle", "white_candle", "orange_candle", "magenta_candle", "light_blue_candle",
				"yellow_candle", "lime_candle", "pink_candle", "gray_candle", "light_gray_candle",
				"cyan_candle", "purple_candle", "blue_candle", "brown_candle", "green_candle",
				"red_candle", "black_candle", "frogspawn", "light", "structure_void", "barrier",
				"carrot", "powder_snow_bucket", "glow_berries", "potato", "sweet_berries",
				"redstone");

		// Map each vanilla use action to the Use constant of the same name
		for (class_1839 mode : class_1839.values()) {
			// An action with no Use constant of the same name stays mapped to NONE.
			Use use = Use.NONE;

			for (Use candidate : Use.values()) {
				if (candidate.name().equals(mode.name()))
					use = candidate;
			}

			useByMode.put(mode, use);
		}
	}
}
