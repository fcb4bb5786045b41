/*
 * Turns a key press into a slot pick: onKey finds the first slot whose stack matches the enabled
 * item filters, selects it and records the slot, a snapshot of the stack, the world and the
 * previously selected slot. onTick then waits out swapDelay and performs the mode chosen in
 * modeSetting. If anything recorded changes between the press and the action, reset drops the
 * pending action, and only reset clears the shared fields. Matching goes through matchesSetting,
 * whose case numbers follow the order of itemSettings. Name checks compare normalized text of the
 * name and lore lines.
 */
package app.hud;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2846;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class FastSwapModule extends Module implements ClientAccess, Disableable, ToggleListener, KeyListener {
    private static final String USE_LABEL = "Применить";
    private static final String OFFHAND_LABEL = "Во вторую руку";
    private static final String TAKE_ONLY_LABEL = "Только взять";
    private final BooleanSetting totemSetting = new BooleanSetting().withDisplayName("Тотем").withToggled(true);
    private final BooleanSetting pearlSetting = new BooleanSetting().withDisplayName("Жемчуг").withToggled(false);
    private final BooleanSetting chargeSetting = new BooleanSetting().withDisplayName("Чарка").withToggled(false);
    private final BooleanSetting crystalSetting = new BooleanSetting().withDisplayName("Кристалл").withToggled(false);
    private final BooleanSetting sphereSetting = new BooleanSetting().withDisplayName("Шар").withDescription("Сфера").withToggled(false);
    private final BooleanSetting talismanSetting = new BooleanSetting().withDisplayName("Талисман").withToggled(false);
    private final BooleanSetting amuletSetting = new BooleanSetting().withDisplayName("Амулет").withToggled(false);
    private final BooleanSetting artifactSetting = new BooleanSetting().withDisplayName("Артефакт").withToggled(false);
    private final BooleanSetting runeSetting = new BooleanSetting().withDisplayName("Руна").withToggled(false);
    private final BooleanSetting nameSetting = new BooleanSetting().withDisplayName("По имени").withToggled(false);
    /**
     * itemsGroup and itemSettings must list the same ten settings in the same order, because one
     * index selects the item setting, its keySettings entry and the matchesSetting case; for
     * example index 1 is pearlSetting, its key setting and case 1.
     */
    private final BooleanGroupSetting itemsGroup = new BooleanGroupSetting().withDisplayName("Предметы").setSettings(this.totemSetting, this.pearlSetting, this.chargeSetting, this.crystalSetting, this.sphereSetting, this.talismanSetting, this.amuletSetting, this.artifactSetting, this.runeSetting, this.nameSetting);
    /**
     * A press of this shared key may match every toggled item setting at once, while the per-item
     * keys in keySettings restrict the search to a single setting.
     */
    private final IntSetting keyBind = new IntSetting().withDisplayName("Клавиша").withIntValue(82);
    /**
     * Shown only while nameSetting is on; its text feeds case 9 of matchesSetting, where it is
     * normalized before the substring test.
     */
    private final TextSetting itemNameSetting = new TextSetting(){

        @Override
        public boolean isEnabled() {
            return FastSwapModule.this.nameSetting.isToggled();
        }
    }.withDisplayName("Часть имени").withDefaultText("Шар");
    private final SelectorWidget modeSetting = new SelectorWidget().withDisplayName("Что делать").setValueChained(USE_LABEL).setOptions(USE_LABEL, TAKE_ONLY_LABEL, OFFHAND_LABEL);
    /**
     * Hidden in take-only mode, since onTick never switches back in that mode whatever this toggle
     * says.
     */
    private final BooleanSetting returnSlotSetting = new BooleanSetting(){

        @Override
        public boolean isEnabled() {
            return !FastSwapModule.this.modeSetting.isSelected(TAKE_ONLY_LABEL);
        }
    }.withDisplayName("Вернуть слот").withToggled(true);
    private final BooleanSetting[] itemSettings = new BooleanSetting[]{this.totemSetting, this.pearlSetting, this.chargeSetting, this.crystalSetting, this.sphereSetting, this.talismanSetting, this.amuletSetting, this.artifactSetting, this.runeSetting, this.nameSetting};
    /**
     * Filled in the constructor, one per item setting at the same index; each starts at -1, which
     * onKey can never match because it rejects negative key codes.
     */
    private final IntSetting[] keySettings = new IntSetting[this.itemSettings.length];
    /**
     * Slot chosen on key press; onTick aborts if the selected slot no longer equals it.
     */
    private int targetSlot = -1;
    private class_1799 savedStack = class_1799.field_8037;
    private Object lastWorld;
    /**
     * Slot selected before the press, restored after the action when returning is allowed.
     */
    private int savedSlot = -1;
    // -1: idle, otherwise ticks left before the chosen action runs
    private int swapDelay = -1;
    private boolean swapped;

    public FastSwapModule() {
        super(new ModuleInfo("FastSwap", ModuleCategory.PLAYER, "По одной клавише берёт нужный предмет из хотбара и применяет его."));
        this.addSettings(this.keyBind, this.itemsGroup, this.itemNameSetting, this.modeSetting, this.returnSlotSetting);
        // Each key setting captures its own choice, so its visibility follows that item's toggle;
        // the description gets the prefix only when the item has one, as sphereSetting does.
        for (int index = 0; index < this.itemSettings.length; ++index) {
            final BooleanSetting choice = this.itemSettings[index];
            String desc = choice.getDescription();
            this.keySettings[index] = new IntSetting(){

                @Override
                public boolean isEnabled() {
                    return choice.isToggled();
                }
            }.withDisplayName("Клавиша: " + choice.getDisplayName()).withDescription(desc == null ? null : "Клавиша: " + desc).withIntValue(-1);
            this.addSettings(this.keySettings[index]);
        }
    }

    // Lowercases, skips § formatting codes, maps look-alike letters to Cyrillic and keeps only letters and digits
    public static String normalize(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            // A section sign and the character after it are dropped together, so "§6Шар" becomes
            // "шар"; a lone section sign at the end falls through and is removed by the
            // letter-or-digit filter.
            if (ch == '\u00a7' && i + 1 < s.length()) {
                ++i;
                continue;
            }
            // Lowercasing comes first, so latinToCyrillic needs only lowercase keys; for example
            // Latin C, E, P, A around a Cyrillic Ф normalize to "сфера".
            ch = FastSwapModule.latinToCyrillic(Character.toLowerCase(ch));
            if (!Character.isLetterOrDigit(ch)) continue;
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Maps Latin letters and small-capital forms that look like Cyrillic letters onto those
     * Cyrillic letters and turns ё into е; any other character is returned unchanged.
     */
    private static char latinToCyrillic(char ch) {
        return switch (ch) {
            case 'a', '\u1d00' -> 'а';
            case 'b', '\u0299' -> 'в';
            case 'c', '\u1d04' -> 'с';
            case 'e', '\u1d07' -> 'е';
            case 'h', '\u029c' -> 'н';
            case 'k', '\u1d0b' -> 'к';
            case 'm', '\u1d0d' -> 'м';
            case 'o', '\u1d0f' -> 'о';
            case 'p', '\u1d18' -> 'р';
            case 't', '\u1d1b' -> 'т';
            case 'x' -> 'х';
            case 'y', '\u028f' -> 'у';
            case '\u0280' -> 'р';
            case '\u0451' -> 'е';
            case '\ua730' -> 'ф';
            case '\ua731' -> 'с';
            default -> ch;
        };
    }

    /**
     * Stacks that use mode moves to the off hand instead of using: the field_8288 item, spheres,
     * and anything whose name or lore contains one of the four fixed words.
     */
    private static boolean isPriorityItem(class_1799 stack) {
        return stack.method_31574(class_1802.field_8288) || FastSwapModule.isSphere(stack) || FastSwapModule.matchesAnyName(stack, "талисман", "амулет", "артефакт", "руна");
    }

    /**
     * After using one of these items, use mode still switches back to the saved slot; any other
     * item used in that mode stays selected.
     */
    private static boolean isUtilityItem(class_1799 stack) {
        return stack.method_31574(class_1802.field_8634) || stack.method_31574(class_1802.field_8543) || stack.method_31574(class_1802.field_8803) || stack.method_31574(class_1802.field_8287) || stack.method_31574(class_1802.field_8639) || stack.method_31574(class_1802.field_8436) || stack.method_31574(class_1802.field_8150) || stack.method_31574(class_1802.field_8449) || stack.method_31574(class_1802.field_49098);
    }

    @Override
    public void onKey(KeyEvent event) {
        // Only action 1 is handled, so other key actions never start a swap.
        if (event.getAction() != 1) {
            return;
        }
        if (event.getKey() < 0) {
            return;
        }
        // A pending swap blocks new presses until onTick finishes or resets it.
        if (client.field_1724 == null || client.field_1755 != null || this.swapDelay >= 0) {
            return;
        }
        int specificKey = -1;
        // The first toggled setting whose own key equals the pressed key wins, and it takes
        // priority over keyBind even when both use the same key.
        for (int index = 0; index < this.keySettings.length; ++index) {
            if (!this.itemSettings[index].isToggled() || event.getKey() != this.keySettings[index].getIntValue()) continue;
            specificKey = index;
            break;
        }
        if (specificKey < 0 && event.getKey() != this.keyBind.getIntValue()) {
            return;
        }
        class_1661 inventory = client.field_1724.method_31548();
        // A specificKey of -1 lets any toggled setting match; the lowest matching slot is taken.
        int slot = this.findSlot(inventory, specificKey);
        if (slot < 0) {
            return;
        }
        this.targetSlot = slot;
        this.savedStack = inventory.method_5438(slot).method_7972();
        this.lastWorld = client.field_1687;
        this.savedSlot = inventory.method_67532();
        if (slot != this.savedSlot) {
            inventory.method_61496(slot);
        }
        this.swapped = true;
        // The action runs on the first tick only when no selection change was needed. Otherwise,
        // with a delay of 1, the first onTick lowers it to 0 and the next onTick acts.
        this.swapDelay = slot == this.savedSlot ? 0 : 1;
    }

    @Override
    public void onTick(TickEvent event) {
        // Without the player or client.field_1761 nothing can be acted on, so any pending swap is
        // dropped.
        if (client.field_1724 == null || client.field_1761 == null) {
            this.reset();
            return;
        }
        if (this.swapDelay >= 0) {
            // Aborts if client.field_1755 became non-null, the world changed, the selected slot
            // moved from targetSlot, or the stack from method_6047() no longer equals the
            // snapshot, so the action never hits a different item.
            if (client.field_1755 != null || client.field_1687 != this.lastWorld || client.field_1724.method_31548().method_67532() != this.targetSlot || !class_1799.method_31577(this.savedStack, client.field_1724.method_6047())) {
                this.reset();
                return;
            }
            if (this.swapDelay > 0) {
                --this.swapDelay;
                return;
            }
            if (this.swapDelay == 0) {
                String mode = this.modeSetting.getValue();
                class_1799 main = client.field_1724.method_6047();
                boolean priorityItem = FastSwapModule.isPriorityItem(main);
                // In use mode priority items go to the off hand; for example a stack matched by
                // isSphere is moved there rather than used.
                boolean offhand = OFFHAND_LABEL.equals(mode) || USE_LABEL.equals(mode) && priorityItem;
                if (offhand) {
                    // swap main hand and off hand
                    if (client.field_1724.field_3944 != null && !client.field_1724.method_7325()) {
                        client.field_1724.field_3944.method_52787(new class_2846(class_2846.class_2847.field_12969, class_2338.field_10980, class_2350.field_11033));
                    }
                } else if (USE_LABEL.equals(mode)) {
                    // Use mode with a non-priority item acts with class_1268.field_5808 through
                    // both calls; take-only mode does nothing here.
                    client.field_1761.method_2919(client.field_1724, class_1268.field_5808);
                    client.field_1724.method_6104(class_1268.field_5808);
                }
                this.swapDelay = -1;
                // keepSlot leaves the picked slot selected: always in take-only mode, and in use
                // mode when the item was used and is not a utility item. Example: in use mode a
                // field_8634 stack is used and, being a utility item, the previous slot comes
                // back, while a field_8301 stack is used and stays selected.
                boolean keepSlot = TAKE_ONLY_LABEL.equals(mode) || USE_LABEL.equals(mode) && !offhand && !FastSwapModule.isUtilityItem(main);
                // Off-hand mode never sets keepSlot, so it returns to the saved slot whenever
                // returnSlotSetting is on.
                if (this.returnSlotSetting.isToggled() && !keepSlot && this.savedSlot >= 0 && this.swapped) {
                    client.field_1724.method_31548().method_61496(this.savedSlot);
                }
                this.reset();
            }
        }
    }

    @Override
    public void onDisable() {
        // Clears any pending swap so none survives disabling.
        this.reset();
    }

    private void reset() {
        this.targetSlot = -1;
        this.savedStack = class_1799.field_8037;
        this.lastWorld = null;
        this.savedSlot = -1;
        this.swapDelay = -1;
        this.swapped = false;
    }

    /**
     * Case numbers follow the order of itemSettings; an index outside 0 to 9 or an empty stack
     * gives false. Case 9 reads itemNameSetting at call time, so edited text affects the next
     * search.
     */
    private boolean matchesSetting(class_1799 stack, int index) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        switch (index) {
            case 0: {
                return stack.method_31574(class_1802.field_8288);
            }
            case 1: {
                return stack.method_31574(class_1802.field_8634);
            }
            case 2: {
                return stack.method_31574(class_1802.field_8367) || stack.method_31574(class_1802.field_8463);
            }
            case 3: {
                return stack.method_31574(class_1802.field_8301);
            }
            case 4: {
                return FastSwapModule.isSphere(stack);
            }
            case 5: {
                return FastSwapModule.matchesName(stack, "талисман");
            }
            case 6: {
                return FastSwapModule.matchesName(stack, "амулет");
            }
            case 7: {
                return FastSwapModule.matchesName(stack, "артефакт");
            }
            case 8: {
                return FastSwapModule.matchesName(stack, "руна");
            }
            case 9: {
                return FastSwapModule.matchesName(stack, this.itemNameSetting.getText());
            }
        }
        return false;
    }

    private boolean matchesAnySetting(class_1799 stack) {
        for (int index = 0; index < this.itemSettings.length; ++index) {
            if (!this.itemSettings[index].isToggled() || !this.matchesSetting(stack, index)) continue;
            return true;
        }
        return false;
    }

    private int findSlot(class_1661 inventory, int specificSettingIndex) {
        // Scans upward from slot 0 to the bound from class_1661.method_7368() and returns the
        // first match, or -1, which makes onKey ignore the press.
        for (int slot = 0; slot < class_1661.method_7368(); ++slot) {
            if (!(specificSettingIndex < 0 ? this.matchesAnySetting(inventory.method_5438(slot)) : this.matchesSetting(inventory.method_5438(slot), specificSettingIndex))) continue;
            return slot;
        }
        return -1;
    }

    /**
     * True as soon as any fragment matches; an empty list gives false.
     */
    public static boolean matchesAnyName(class_1799 stack, String ... names) {
        for (String name : names) {
            if (!FastSwapModule.matchesName(stack, name)) continue;
            return true;
        }
        return false;
    }

    public static boolean matchesName(class_1799 stack, String fragment) {
        // Blank fragments, and fragments that normalize to nothing such as "§a!", return false
        // before any comparison.
        if (stack == null || stack.method_7960() || fragment == null || fragment.isBlank()) {
            return false;
        }
        String target = FastSwapModule.normalize(fragment);
        if (target.isEmpty()) {
            return false;
        }
        // The name is tested first; lore lines are read only when it fails, and null lines are
        // skipped.
        if (FastSwapModule.normalize(stack.method_7964().getString()).contains(target)) {
            return true;
        }
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) {
            return false;
        }
        for (class_2561 line : lore.comp_2400()) {
            if (line == null || !FastSwapModule.normalize(line.getString()).contains(target)) continue;
            return true;
        }
        return false;
    }

    public static boolean isSphere(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        // Any stack whose name or lore contains "сфера" counts, whatever its item.
        if (FastSwapModule.matchesName(stack, "сфера")) {
            return true;
        }
        // Past the name test, only the field_8575 item can count; a stack without the field_49636
        // component counts at once.
        if (!stack.method_31574(class_1802.field_8575)) {
            return false;
        }
        class_9285 components = stack.method_58694(class_9334.field_49636);
        if (components == null) {
            return true;
        }
        // Example: entries of only the two listed types, one naming field_23724, give false; the
        // same entries naming neither attribute give true; a single entry of any other type gives
        // true at once.
        boolean hasPowerEffect = false;
        for (class_9285.class_9287 effect : components.comp_2393()) {
            class_9274 type = effect.comp_2397();
            if (type == class_9274.field_49223 || type == class_9274.field_49224) {
                if (effect.comp_2395().method_55838(class_5134.field_23724) || effect.comp_2395().method_55838(class_5134.field_23725)) {
                    hasPowerEffect = true;
                }
                continue;
            }
            return true;
        }
        return !hasPowerEffect;
    }
}
