/*
 * Cancels the player's own explosive or fire-starting actions when a protected dropped item lies
 * in range. shouldCancelBlockHit handles block interactions and shouldCancelEntityExplosion
 * handles attacks on crystal or dynamite entities. Each one looks the module up in the client's
 * module manager and, if it is enabled, runs the matching check. Both checks end in checkBlockHit,
 * which scans tracked entities for an item whose stack passes matchesProtectedItem, then reports
 * the cancellation through a rate-limited notice. Blast radii come from getRadius. It either
 * returns the user's fixed radius or derives a radius from a blast power, while fire and lava use
 * their own fixed radius.
 */
package app.hud;

import gne.InterfaceModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1541;
import net.minecraft.class_1542;
import net.minecraft.class_1701;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2530;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_4969;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class NoItemExplosionModule
        extends Module
        implements KeyListener {
    private final BooleanSetting enchantedSetting;
    private final BooleanGroupSetting takeItems;
    /**
     * The same 1500 ms appears as a literal in notifyCancelled.
     */
    private static final long NOTIFY_COOLDOWN_MS = 1500L;
    private final BooleanSetting crystalBreakSetting;
    private static final float defaultRange = 4.0f;
    private final BooleanSetting totemSetting;
    private final BooleanSetting fireSetting;
    private final BooleanSetting appleSetting;
    private final WordList ownItemsList;
    private final FloatSetting selfRadiusSetting;
    private final BooleanSetting writeToChatSetting;
    private final BooleanSetting namedSetting;
    private final BooleanSetting bedsAndAnchorsSetting;
    private final SelectorWidget radiusModeSetting;
    /**
     * Passed as the second argument to computeEdgeRadius whenever getRadius derives a radius from
     * a blast power.
     */
    private static final float fallbackRange = 4.0f;
    private final BooleanSetting lavaSetting;
    private final BooleanSetting pearlSetting;
    private final FloatSetting fireRadiusSetting;
    private final BooleanSetting dynamiteSetting;
    private final BooleanSetting elytraSetting;
    /**
     * Initialized at its declaration, so it already exists when the constructor builds the
     * takeItems group with it first.
     */
    private final BooleanSetting netheriteSetting = new BooleanSetting().withDisplayName(Kind.NETHERITE.getDisplayName()).withToggled(true);
    private final BooleanGroupSetting blockList;
    private final BooleanSetting chatMessageSetting;
    /**
     * Shared by every instance and never cleared. It maps each item type to its lowercased string
     * form, which is computed once.
     */
    private static final Map<class_1792, String> itemNameCache = new ConcurrentHashMap<class_1792, String>();
    private final BooleanSetting crystalPlaceSetting;
    private final BooleanSetting shulkerSetting;
    /**
     * Starts at 0, so the first notice always clears the cooldown.
     */
    private long lastNotifyTime;
    private final BooleanSetting diamondSetting;

    public NoItemExplosionModule() {
        super(new ModuleInfo("NoItemExplosion", ModuleCategory.COMBAT, "\u041d\u0435 \u0434\u0430\u0451\u0442 \u043f\u043e\u0434\u043e\u0440\u0432\u0430\u0442\u044c \u0438\u043b\u0438 \u043f\u043e\u0434\u0436\u0435\u0447\u044c \u043b\u0443\u0442: \u043e\u0442\u043c\u0435\u043d\u044f\u0435\u0442 \u0441\u0432\u043e\u0438 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b, \u043a\u0440\u043e\u0432\u0430\u0442\u0438, \u0434\u0438\u043d\u0430\u043c\u0438\u0442, \u043e\u0433\u043d\u0438\u0432\u043e \u0438 \u043b\u0430\u0432\u0443 \u0440\u044f\u0434\u043e\u043c \u0441 \u0446\u0435\u043d\u043d\u044b\u043c."));
        this.elytraSetting = new BooleanSetting().withDisplayName(Kind.ELYTRA.getDisplayName()).withToggled(true);
        this.diamondSetting = new BooleanSetting().withDisplayName(Kind.DIAMOND.getDisplayName()).withToggled(true);
        this.totemSetting = new BooleanSetting().withDisplayName(Kind.TOTEM.getDisplayName()).withToggled(true);
        this.shulkerSetting = new BooleanSetting().withDisplayName(Kind.SHULKER.getDisplayName()).withToggled(true);
        this.pearlSetting = new BooleanSetting().withDisplayName(Kind.PEARL.getDisplayName()).withToggled(false);
        this.appleSetting = new BooleanSetting().withDisplayName(Kind.APPLE.getDisplayName()).withToggled(true);
        this.enchantedSetting = new BooleanSetting().withDisplayName(Kind.ENCHANTED.getDisplayName()).withToggled(true);
        this.namedSetting = new BooleanSetting().withDisplayName(Kind.NAMED.getDisplayName()).withToggled(false);
        // Groups the nine item-category toggles. matchesProtectedItem reads each toggle directly,
        // not through the group.
        this.takeItems = new BooleanGroupSetting().withDisplayName("\u0427\u0442\u043e \u0431\u0435\u0440\u0435\u0447\u044c").setSettings(new BooleanSetting[]{this.netheriteSetting, this.elytraSetting, this.diamondSetting, this.totemSetting, this.shulkerSetting, this.pearlSetting, this.appleSetting, this.enchantedSetting, this.namedSetting});
        // Holds up to 32 user entries of at most 64 characters each. getItemKeywords reads them on
        // every scan.
        this.ownItemsList = new WordList().withDisplayName("\u0421\u0432\u043e\u0438 \u043f\u0440\u0435\u0434\u043c\u0435\u0442\u044b").setMaxSize(32).setMaxLength(64);
        this.crystalBreakSetting = new BooleanSetting().withDisplayName("\u041f\u043e\u0434\u0440\u044b\u0432 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430").withDescription("\u041a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u044b").withToggled(true);
        this.crystalPlaceSetting = new BooleanSetting().withDisplayName("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b\u0430").withToggled(false);
        this.bedsAndAnchorsSetting = new BooleanSetting().withDisplayName("\u041a\u0440\u043e\u0432\u0430\u0442\u0438 \u0438 \u044f\u043a\u043e\u0440\u044f").withToggled(true);
        this.dynamiteSetting = new BooleanSetting().withDisplayName("\u0414\u0438\u043d\u0430\u043c\u0438\u0442").withToggled(true);
        this.fireSetting = new BooleanSetting().withDisplayName("\u041e\u0433\u043e\u043d\u044c").withToggled(true);
        this.lavaSetting = new BooleanSetting().withDisplayName("\u041b\u0430\u0432\u0430").withToggled(true);
        this.blockList = new BooleanGroupSetting().withDisplayName("\u0427\u0442\u043e \u0437\u0430\u043f\u0440\u0435\u0449\u0430\u0442\u044c").setSettings(new BooleanSetting[]{this.crystalBreakSetting, this.crystalPlaceSetting, this.bedsAndAnchorsSetting, this.dynamiteSetting, this.fireSetting, this.lavaSetting});
        // Defaults to the first option, so getRadius derives radii from blast power until the
        // second option is chosen.
        this.radiusModeSetting = new SelectorWidget().withDisplayName("\u0420\u0430\u0434\u0438\u0443\u0441 \u0432\u0437\u0440\u044b\u0432\u0430").setOptions("\u0417\u043e\u043d\u0430 \u043f\u043e\u0440\u0430\u0436\u0435\u043d\u0438\u044f", "\u0421\u0432\u043e\u0439").setValueChained("\u0417\u043e\u043d\u0430 \u043f\u043e\u0440\u0430\u0436\u0435\u043d\u0438\u044f");
        // only shown while the custom radius mode is selected
        this.selfRadiusSetting = new FloatSetting(){

            @Override
            public final boolean isEnabled() {
                return NoItemExplosionModule.this.radiusModeSetting.isSelected("\u0421\u0432\u043e\u0439");
            }
        }.withDisplayName("\u0421\u0432\u043e\u0439 \u0440\u0430\u0434\u0438\u0443\u0441").withDescription("\u0420\u0430\u0434\u0438\u0443\u0441 \u0432\u0437\u0440\u044b\u0432\u0430").withValue(11.0f).withMin(1.0f).withMax(24.0f).withStep(0.5f);
        // Its value is used directly as the fire and lava radius and never goes through
        // getRadius. The radius mode therefore never changes fire or lava checks.
        this.fireRadiusSetting = new FloatSetting().withDisplayName("\u0420\u0430\u0434\u0438\u0443\u0441 \u043e\u0433\u043d\u044f").withValue(3.0f).withMin(1.0f).withMax(16.0f).withStep(0.5f);
        // Master switch for notices only. Turning it off silences reports, but cancelling still
        // happens.
        this.chatMessageSetting = new BooleanSetting().withDisplayName("\u0421\u043e\u043e\u0431\u0449\u0430\u0442\u044c").withToggled(true);
        // only shown while messages are enabled
        this.writeToChatSetting = new BooleanSetting(){

            @Override
            public final boolean isEnabled() {
                return NoItemExplosionModule.this.chatMessageSetting.isToggled();
            }
        }.withDisplayName("\u041f\u0438\u0441\u0430\u0442\u044c \u0432 \u0447\u0430\u0442").withToggled(false);
        // Registers the groups and standalone settings in the order given here.
        this.addSettings(this.blockList, this.takeItems, this.ownItemsList, this.radiusModeSetting, this.selfRadiusSetting, this.fireRadiusSetting, this.chatMessageSetting, this.writeToChatSetting);
    }

    /**
     * Returns true when the interaction should be cancelled. The clicked block is checked for a
     * bed or anchor regardless of the held item. Only after that do the held-item checks run,
     * against the block next to the clicked face.
     */
    private boolean checkInteraction(class_1799 stack, class_3965 hit) {
        if (client.field_1687 == null || hit == null) {
            return false;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = client.field_1687.method_8320(pos);
        if (this.bedsAndAnchorsSetting.isToggled() && (state.method_26204() instanceof class_2244 || state.method_26204() instanceof class_4969)) {
            boolean isAnchor = state.method_26204() instanceof class_4969;
            // The item scan runs only when the BlastRadiusModule check chosen for the block type
            // returns true for this position.
            boolean isSafe = isAnchor ? BlastRadiusModule.isAnchorSafe(pos) : BlastRadiusModule.isBedOccupied(pos);
            double radius = this.getRadius(5.0f);
            // The scan is centred on the clicked bed or anchor block itself, using a radius
            // derived from power 5.
            if (isSafe && this.checkBlockHit(class_243.method_24953(pos), radius, false, isAnchor ? "\u044f\u043a\u043e\u0440\u044c" : "\u043a\u0440\u043e\u0432\u0430\u0442\u044c")) {
                return true;
            }
        }
        // With an empty hand, only the bed and anchor case above can cancel.
        if (stack == null || stack.method_7960()) {
            return false;
        }
        // Centre of the block adjacent to the hit face, where a placed item would land. Every
        // held-item check below uses it, except igniting a dynamite block.
        class_243 center = class_243.method_24953(pos.method_10093(hit.method_17780()));
        // Each branch below returns its result directly, so for crystals and dynamite a clear area
        // permits the action without trying any later checks.
        if (this.crystalPlaceSetting.isToggled() && stack.method_31574(class_1802.field_8301)) {
            return this.checkBlockHit(center, this.getRadius(6.0f), false, "\u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b");
        }
        if (this.dynamiteSetting.isToggled() && stack.method_31574(class_1802.field_8626)) {
            return this.checkBlockHit(center, this.getRadius(4.0f), false, "\u0434\u0438\u043d\u0430\u043c\u0438\u0442");
        }
        // Either of two items counts as an igniter.
        boolean is_flint = stack.method_31574(class_1802.field_8884) || stack.method_31574(class_1802.field_8814);
        if (is_flint) {
            // Igniting a dynamite block is checked at that block's own centre with power 4. If no
            // protected item is found there, control falls through to the fire check.
            if (state.method_26204() instanceof class_2530 && this.dynamiteSetting.isToggled() && this.checkBlockHit(class_243.method_24953(pos), this.getRadius(4.0f), false, "\u0434\u0438\u043d\u0430\u043c\u0438\u0442")) {
                return true;
            }
            if (this.fireSetting.isToggled()) {
                // Fire uses the fixed fire radius and skips fire-immune items. With fire disabled,
                // an igniter falls through to the lava check, which does not match it, and the
                // method returns false.
                return this.checkBlockHit(center, this.fireRadiusSetting.getValue(), true, "\u043e\u0433\u043e\u043d\u044c");
            }
        }
        if (this.lavaSetting.isToggled() && stack.method_31574(class_1802.field_8187)) {
            return this.checkBlockHit(center, this.fireRadiusSetting.getValue(), true, "\u043b\u0430\u0432\u0430");
        }
        return false;
    }

    /**
     * Entity-attack hook: returns false when the module cannot be found or is disabled.
     */
    public static boolean shouldCancelEntityExplosion(class_1297 entity) {
        NoItemExplosionModule module = NoItemExplosionModule.getModule();
        return module != null && module.isEnabled() && module.checkEntityHit(entity);
    }

    /**
     * Only crystal and dynamite entities can trigger a cancel, each gated by its own toggle. Every
     * other entity returns false before any scan.
     */
    private boolean checkEntityHit(class_1297 entity) {
        if (client.field_1687 == null) {
            return false;
        }
        boolean isCrystal = entity instanceof class_1511;
        boolean is_dynamite = entity instanceof class_1541 || entity instanceof class_1701;
        if (isCrystal && !this.crystalBreakSetting.isToggled()) {
            return false;
        }
        if (is_dynamite && !this.dynamiteSetting.isToggled()) {
            return false;
        }
        if (!isCrystal && !is_dynamite) {
            return false;
        }
        // A crystal uses power 6 and dynamite power 4. Either is scanned from the entity's own
        // position.
        float range = isCrystal ? 6.0f : 4.0f;
        return this.checkBlockHit(entity.method_73189(), this.getRadius(range), false, isCrystal ? "\u043a\u0440\u0438\u0441\u0442\u0430\u043b\u043b" : "\u0434\u0438\u043d\u0430\u043c\u0438\u0442");
    }

    /**
     * The only place a notice is triggered. A true result means the caller should cancel.
     */
    private boolean checkBlockHit(class_243 origin, double radius, boolean skipFireImmune, String name) {
        class_1542 item = this.findItemEntity(origin, radius, skipFireImmune);
        if (item == null) {
            return false;
        }
        this.notifyCancelled(name, item);
        return true;
    }

    /**
     * Entries are trimmed and lowercased with Locale.ROOT, so matching ignores case and
     * surrounding spaces. Blank entries are dropped.
     */
    private List<String> getItemKeywords() {
        List<String> words = this.ownItemsList.getWords();
        if (words.isEmpty()) {
            return List.of();
        }
        ArrayList<String> keywords = new ArrayList<String>(words.size());
        for (String word : words) {
            String normalized = word.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) continue;
            keywords.add(normalized);
        }
        return keywords;
    }

    /**
     * Checks run in order and the first match wins. Exact item checks come before the cached name
     * lookup and substring tests.
     */
    private boolean matchesProtectedItem(class_1799 stack, List<String> keywords) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (this.elytraSetting.isToggled() && stack.method_31574(class_1802.field_8833)) {
            return true;
        }
        if (this.totemSetting.isToggled() && stack.method_31574(class_1802.field_8288)) {
            return true;
        }
        if (this.pearlSetting.isToggled() && stack.method_31574(class_1802.field_8634)) {
            return true;
        }
        if (this.appleSetting.isToggled() && (stack.method_31574(class_1802.field_8367) || stack.method_31574(class_1802.field_8463))) {
            return true;
        }
        if (this.shulkerSetting.isToggled() && stack.method_31573(class_3489.field_54293)) {
            return true;
        }
        String itemName = NoItemExplosionModule.getItemName(stack.method_7909());
        // Netherite matches any item whose lowercased name contains "netherite", plus one specific
        // item named explicitly.
        if (this.netheriteSetting.isToggled() && (itemName.contains("netherite") || stack.method_31574(class_1802.field_22021))) {
            return true;
        }
        // A plain substring test, so every item type whose name contains "diamond" is protected.
        if (this.diamondSetting.isToggled() && itemName.contains("diamond")) {
            return true;
        }
        if (this.enchantedSetting.isToggled()) {
            // One specific item counts as enchanted on its own. Any other stack counts only if its
            // enchantment component is present and non-empty.
            if (stack.method_31574(class_1802.field_8598)) {
                return true;
            }
            class_9304 enchantments = stack.method_58694(class_9334.field_49633);
            if (enchantments != null && !enchantments.method_57543()) {
                return true;
            }
        }
        // Keyword matching runs whatever the category toggles are; an empty list simply never
        // matches.
        if (NoItemExplosionModule.matchesKeyword(stack, itemName, keywords)) {
            return true;
        }
        // With the named toggle on, any stack that carries a custom name is protected.
        return this.namedSetting.isToggled() && stack.method_58694(class_9334.field_49631) != null;
    }

    /**
     * A keyword matches a substring of either the item name or the lowercased custom name. For
     * example, "sword" matches a stack custom-named "My Sword" whatever its item type.
     */
    private static boolean matchesKeyword(class_1799 stack, String itemName, List<String> keywords) {
        if (keywords.isEmpty()) {
            return false;
        }
        String customName = null;
        class_2561 customNameComponent = stack.method_58694(class_9334.field_49631);
        if (customNameComponent != null) {
            customName = customNameComponent.getString().toLowerCase(Locale.ROOT);
        }
        for (int i = 0; i < keywords.size(); ++i) {
            String keyword = keywords.get(i);
            if (itemName.contains(keyword)) {
                return true;
            }
            if (customName == null || !customName.contains(keyword)) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns null while the client or its module manager is unavailable, which both public hooks
     * treat as "don't cancel".
     */
    private static NoItemExplosionModule getModule() {
        ModuleManager manager;
        if (Client.instance == null || (manager = Client.instance.getModuleManager()) == null) {
            return null;
        }
        return manager.getModule(NoItemExplosionModule.class);
    }

    // first protected item entity within the radius of the origin
    private class_1542 findItemEntity(class_243 origin, double radius, boolean skipFireImmune) {
        // Comparing squared distances avoids a square root: a radius of 4 tests against 16.
        double radiusSq = radius * radius;
        List<String> keywords = this.getItemKeywords();
        // Returns the first match in the tracker's iteration order, not the nearest one. The
        // keyword list is built once per scan.
        for (class_1297 entity : EntityTracker.getEntities()) {
            if (!(entity instanceof class_1542)) continue;
            class_1542 item = (class_1542)entity;
            // An item is skipped if it is fire-immune during a fire scan, lies outside the radius,
            // or does not match a protected category.
            if (skipFireImmune && item.method_5753() || item.method_73189().method_1025(origin) > radiusSq || !this.matchesProtectedItem(item.method_6983(), keywords)) continue;
            return item;
        }
        return null;
    }

    private void notifyCancelled(String name, class_1542 item) {
        if (!this.chatMessageSetting.isToggled()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // With a notice at t=1000, another at t=2400 is dropped because 1400 < 1500, while one at
        // t=2500 is shown. Dropped notices don't reset the timer.
        if (currentTimeMillis - this.lastNotifyTime < 1500L) {
            return;
        }
        this.lastNotifyTime = currentTimeMillis;
        // The message names the protected item's display name and the cancelled action.
        String message = "\u0420\u044f\u0434\u043e\u043c " + item.method_6983().method_7964().getString() + ": " + name + " \u043e\u0442\u043c\u0435\u043d\u0451\u043d";
        // Writing to chat overrides toast notifications.
        if (this.writeToChatSetting.isToggled()) {
            Chat.sendMessage("\u00a7c[NoItemExplosion] \u00a7f" + message);
            return;
        }
        // Falls back to chat when the interface module is missing or disabled, or when its Notify
        // element is off.
        InterfaceModule notifyModule = Client.instance.getModuleManager().getModule(InterfaceModule.class);
        boolean clientNotificationsEnabled = notifyModule != null && notifyModule.isEnabled() && notifyModule.getElements().isSettingEnabled("Notify");
        if (clientNotificationsEnabled) {
            Client.instance.getNotifyManager().showToast(message, NotificationType.WARNING);
        } else {
            Chat.sendMessage("\u00a7c[NoItemExplosion] \u00a7f" + message);
        }
    }

    // custom radius if selected, otherwise the blast zone of the given power
    private double getRadius(float range) {
        if (this.radiusModeSetting.isSelected("\u0421\u0432\u043e\u0439")) {
            return this.selfRadiusSetting.getValue();
        }
        // With the default mode, the radius comes from the blast power and the fallback range. A
        // fixed radius ignores the power entirely.
        return BlastRadiusModule.computeEdgeRadius(range, fallbackRange);
    }

    /**
     * Block-interaction hook: returns false when the module cannot be found or is disabled.
     */
    public static boolean shouldCancelBlockHit(class_1799 stack, class_3965 hit) {
        NoItemExplosionModule module = NoItemExplosionModule.getModule();
        return module != null && module.isEnabled() && module.checkInteraction(stack, hit);
    }

    private static String getItemName(class_1792 item) {
        String name = itemNameCache.get(item);
        if (name == null) {
            // Lowercasing with Locale.ROOT keeps the "netherite" and "diamond" substring tests
            // independent of the system locale.
            name = item.toString().toLowerCase(Locale.ROOT);
            itemNameCache.put(item, name);
        }
        return name;
    }

    /**
     * Holds display names for the item-category toggles. The toggles store no other state from it.
     */
    public static enum Kind {
        NETHERITE("\u041d\u0435\u0437\u0435\u0440\u0438\u0442"),
        ELYTRA("\u042d\u043b\u0438\u0442\u0440\u044b"),
        DIAMOND("\u0410\u043b\u043c\u0430\u0437\u043d\u043e\u0435"),
        TOTEM("\u0422\u043e\u0442\u0435\u043c\u044b"),
        SHULKER("\u0428\u0430\u043b\u043a\u0435\u0440\u044b"),
        PEARL("\u0416\u0435\u043c\u0447\u0443\u0433"),
        APPLE("\u0427\u0430\u0440\u043a\u0438 \u0438 \u044f\u0431\u043b\u043e\u043a\u0438"),
        ENCHANTED("\u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u043d\u043e\u0435"),
        NAMED("\u0418\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u043d\u043e\u0435");

        private final String displayName;

        private Kind(String displayName) {
            this.displayName = displayName;
        }

        public final String getDisplayName() {
            return this.displayName;
        }
    }
}
