/*
 * Sorts an open container's slots with one key press. It plans the whole rearrangement first as a
 * queue of single slot clicks, then replays one click per tick at a throttled pace. onKeyEvent
 * checks the key, the screen and that the cursor is empty, then hands off to sortHandler.
 * sortHandler copies the slot stacks, optionally plans merges and then plans swaps, each appending
 * slot ids while updating the copy to mirror the expected result. onTick drains the queue and
 * drops it when the screen or window id changes. windowId, clickQueue and nextClickTime are the
 * state shared between planning and replay.
 */
package app.hud;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_488;
import net.minecraft.class_495;
import net.minecraft.class_7923;

public final class ChestSorter extends Module implements ClientAccess, Disableable, KeyEventListener, KeyListener {
    /**
     * Floor for the per-click delay in onTick, applied even if the user setting were lower; with
     * the default 70 the next click waits 70 ms.
     */
    private static final long minClickDelay = 40L;
    /**
     * A plan longer than this is discarded whole in sortHandler rather than run partially.
     */
    private static final int maxClickQueue = 400;
    private static final String BY_NAME = "По названию";
    private static final String BY_TYPE = "По типу";
    private static final String BY_COUNT = "По количеству";
    private final IntSetting sortKeySetting = new IntSetting().withDisplayName("Клавиша сортировки").withIntValue(88);
    private final SelectorWidget sortModeSetting = new SelectorWidget().withDisplayName("Порядок").setValueChained(BY_NAME).setOptions(BY_NAME, BY_TYPE, BY_COUNT);
    private final BooleanSetting reverseSetting = new BooleanSetting().withDisplayName("В обратную сторону").withToggled(false);
    private final BooleanSetting mergeSetting = new BooleanSetting().withDisplayName("Складывать одинаковое").withToggled(true);
    private final BooleanSetting ownInventorySetting = new BooleanSetting().withDisplayName("Свой инвентарь").withToggled(false);
    private final FloatSetting delaySetting = new FloatSetting().withDisplayName("Пауза между щелчками, мс").withValue(70.0f).withMin(40.0f).withMax(300.0f).withStep(5.0f);
    private final BooleanSetting chatSetting = new BooleanSetting().withDisplayName("Сообщать в чат").withToggled(true);
    /**
     * Returns container slot ids only on one of the three chest-like screen types. Otherwise it
     * returns player-inventory slots with index 9 through 35, and only when ownInventorySetting is
     * on; when it is off the result is an empty list.
     */
    private List<Integer> getSortableSlots(class_1703 handler) {
        // container slots are only used on chest-like screens
        boolean isContainerScreen = client.field_1755 instanceof class_476 || client.field_1755 instanceof class_495 || client.field_1755 instanceof class_488;
        List<Integer> slots = new ArrayList<Integer>();
        ArrayList<Integer> inventorySlots = new ArrayList<Integer>();
        for (class_1735 slot : handler.field_7761) {
            if (!slot.method_7682()) continue;
            if (slot.field_7871 instanceof class_1661) {
                if (slot.method_34266() < 9 || slot.method_34266() >= 36) continue;
                inventorySlots.add(slot.field_7874);
                continue;
            }
            if (!isContainerScreen) continue;
            slots.add(slot.field_7874);
        }
        // Container slots take precedence, so inventory slots are collected but ignored whenever
        // any container slot was found.
        if (!slots.isEmpty()) {
            return slots;
        }
        if (!this.ownInventorySetting.isToggled()) {
            return List.of();
        }
        return inventorySlots;
    }
    /**
     * Window id the queued clicks were planned for, with -1 meaning none; onTick compares it
     * against the open handler.
     */
    private int windowId;
    /**
     * Each entry is a one-element array holding a slot id. Every click is sent with the same
     * button and mode, so consecutive clicks act as pick up and put down.
     */
    private final Deque<int[]> clickQueue = new ArrayDeque<>();
    /**
     * Wall-clock millis before which onTick sends nothing; resetting it to 0 makes the first
     * planned click immediate.
     */
    private long nextClickTime;

    public ChestSorter() {
        super(new ModuleInfo("ChestSorter", ModuleCategory.PLAYER,
                "Раскладывает содержимое открытого сундука по порядку одной клавишей."));
        this.windowId = -1;
        this.addSettings(this.sortKeySetting, this.sortModeSetting, this.reverseSetting, this.mergeSetting, this.ownInventorySetting, this.delaySetting, this.chatSetting);
    }

    @Override
    public final void onKeyEvent(KeyEvent event) {
        // Reacts only to action 1 of the configured key, 88 by default.
        if (event.getAction() != 1 || event.getKey() != this.sortKeySetting.getIntValue()) {
            return;
        }
        if (!(client.field_1755 instanceof class_465 screen) || client.field_1724 == null) return;

        // Refuses to replan while a plan is still running, and requires an empty cursor because
        // every planned click sequence assumes nothing is held.
        if (!this.clickQueue.isEmpty() || !screen.method_17577().method_34255().method_7960()) {
            return;
        }
        this.sortHandler(screen.method_17577());
    }

    private void sortHandler(class_1703 handler) {
        List<Integer> slots = this.getSortableSlots(handler);
        if (slots.size() < 2) {
            return;
        }

        int size = slots.size();
        // Copies are taken so planning can change counts and order freely; stacks[i] always
        // describes slots.get(i).
        class_1799[] stacks = new class_1799[size];
        for (int i = 0; i < size; i++) {
            stacks[i] = handler.method_7611(slots.get(i)).method_7677().method_7972();
        }
        this.clickQueue.clear();
        this.windowId = handler.field_7763;
        this.nextClickTime = 0L;
        // Merging runs first so the sort compares post-merge counts and positions.
        if (this.mergeSetting.isToggled()) {
            this.mergeStacks(stacks, slots);
        }
        this.sortStacks(stacks, slots);
        // An empty queue means neither merging nor sorting found anything to move.
        if (this.clickQueue.isEmpty()) {
            if (this.chatSetting.isToggled()) {
                Chat.sendMessage("Уже разложено");
            }
            return;
        }
        // The size is only known after planning, so the finished plan is cleared and no click is
        // ever sent.
        if (this.clickQueue.size() > maxClickQueue) {
            this.clickQueue.clear();
            if (this.chatSetting.isToggled()) {
                Chat.sendMessage("Слишком много перекладываний, сортировка отменена");
            }
            return;
        }
        if (this.chatSetting.isToggled()) {
            Chat.sendMessage("Сортировка: " + this.clickQueue.size() + " перекладываний");
        }
    }

    @Override
    public final void onTick(TickEvent event) {
        if (this.clickQueue.isEmpty()) {
            return;
        }
        if (client.field_1724 == null || client.field_1761 == null || !(client.field_1755 instanceof class_465 screen)) {
            this.clickQueue.clear();
            return;
        }

        class_1703 handler = screen.method_17577();
        // A different window means the planned slot ids no longer refer to the same slots.
        if (handler.field_7763 != this.windowId) {
            this.clickQueue.clear();
            return;
        }

        long now = System.currentTimeMillis();
        if (now < this.nextClickTime) {
            return;
        }

        int[] click = this.clickQueue.poll();
        if (click == null) {
            return;
        }
        // The float setting is truncated by the cast, so 72.5 becomes a 72 ms delay.
        this.nextClickTime = now + Math.max(minClickDelay, (long) this.delaySetting.getValue());
        client.field_1761.method_2906(handler.field_7763, click[0], 0, class_1713.field_7790, client.field_1724);
    }

    @Override
    public final void onDisable() {
        this.clickQueue.clear();
        this.windowId = -1;
    }

    /**
     * For each non-full stack, pulls matching items from later positions until it is full. With a
     * max of 64, a stack of 40 and a later stack of 30, the amount is min(24, 30) = 24. That
     * queues clicks j, i, j, leaving 64 and 6. A later stack of 20 instead queues j, i, leaving 60
     * and an empty slot.
     */
    private void mergeStacks(class_1799[] stacks, List<Integer> slots) {
        for (int i = 0; i < stacks.length; i++) {
            class_1799 source = stacks[i];
            if (source.method_7960()) continue;
            if (source.method_7947() >= source.method_7914()) {
                continue;
            }
            for (int j = i + 1; j < stacks.length && source.method_7947() < source.method_7914(); j++) {
                class_1799 target = stacks[j];
                if (target.method_7960()) continue;
                if (!class_1799.method_31577(source, target)) continue;
                int amount = Math.min(source.method_7914() - source.method_7947(), target.method_7947());
                if (amount <= 0) continue;
                // pick up the later stack and drop it onto the earlier one
                this.clickQueue.add(new int[]{slots.get(j)});
                this.clickQueue.add(new int[]{slots.get(i)});

                // Keeps the copy in step with the clicks so later iterations and sortStacks see
                // the merged state.
                source.method_7939(source.method_7947() + amount);
                target.method_7939(target.method_7947() - amount);

                // put the leftover back
                if (target.method_7947() > 0) {
                    this.clickQueue.add(new int[]{slots.get(j)});
                    continue;
                }
                // Marks the drained slot empty so it can later serve as a free slot for swaps and
                // sorts last.
                stacks[j] = class_1799.field_8037;
            }
        }
    }

    /**
     * Stricter than item matching: two stacks are equal only if both are empty, or they match by
     * method_31577 and have the same count. This lets sortStacks locate the exact stack it wants.
     */
    private static boolean isSameStack(class_1799 a, class_1799 b) {
        if (a.method_7960() && b.method_7960()) {
            return true;
        }
        if (a.method_7960() != b.method_7960()) {
            return false;
        }
        return class_1799.method_31577(a, b) && a.method_7947() == b.method_7947();
    }

    private static String getItemId(class_1799 stack) {
        return class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    private static String getItemName(class_1799 stack) {
        return stack.method_7964().getString().toLowerCase(Locale.ROOT);
    }

    private Comparator<class_1799> createComparator() {
        Comparator<class_1799> primary;

        String mode = this.sortModeSetting.getValue();
        switch (mode) {
            case BY_COUNT:
                // Larger stacks come first, and ties fall back to the lowercase display name.
                primary = Comparator.comparingInt(class_1799::method_7947)
                        .reversed().thenComparing(ChestSorter::getItemName);
                break;
            case BY_TYPE:
                primary = Comparator.comparing(ChestSorter::getItemId)
                        .thenComparing(ChestSorter::getItemName);
                break;
            default:
                primary = Comparator.comparing(ChestSorter::getItemName)
                        .thenComparing(ChestSorter::getItemId);
                break;
        }
        // Only the item ordering is reversed; the wrapper below still puts empty stacks last.
        if (this.reverseSetting.isToggled()) {
            primary = primary.reversed();
        }
        final Comparator<class_1799> ordering = primary;

        // empty stacks always go last
        return (a, b) -> {
            if (a.method_7960() && b.method_7960()) {
                return 0;
            }
            if (a.method_7960()) {
                return 1;
            }
            if (b.method_7960()) {
                return -1;
            }
            return ordering.compare(a, b);
        };
    }

    /**
     * Works like a selection sort. For each position it finds the first later stack that
     * isSameStack matches against the sorted target, queues clicks to swap the two, and swaps them
     * in the copy. A position whose wanted stack cannot be found further on is left as it is.
     */
    private void sortStacks(class_1799[] stacks, List<Integer> slots) {
        Comparator<class_1799> comparator = this.createComparator();
        class_1799[] sorted = stacks.clone();
        Arrays.sort(sorted, comparator);

        for (int target = 0; target < stacks.length; target++) {
            class_1799 wanted = sorted[target];
            // Already holds the wanted stack, so no clicks are needed.
            if (ChestSorter.isSameStack(stacks[target], wanted)) {
                continue;
            }
            int found = -1;
            for (int i = target + 1; i < stacks.length; i++) {
                if (!ChestSorter.isSameStack(stacks[i], wanted)) continue;
                found = i;
                break;
            }
            if (found < 0) {
                continue;
            }

            // swap the two slots through the cursor
            if (class_1799.method_31577(stacks[target], stacks[found])) {
                // matching stacks would merge on the cursor, so the swap goes through an empty slot
                int empty = -1;
                // Uses the first empty slot anywhere in the range as the temporary holding spot.
                for (int i = 0; i < stacks.length; i++) {
                    if (!stacks[i].method_7960()) continue;
                    empty = i;
                    break;
                }
                // With no free slot this swap is skipped and the position stays unsorted.
                if (empty < 0) {
                    continue;
                }
                // Trace: pick up A from target, drop it in empty, pick up B from found, drop it in
                // target, pick up A from empty, drop it in found. Afterwards target holds B, found
                // holds A, and the temporary slot is empty again.
                this.clickQueue.add(new int[]{slots.get(target)});
                this.clickQueue.add(new int[]{slots.get(empty)});
                this.clickQueue.add(new int[]{slots.get(found)});
                this.clickQueue.add(new int[]{slots.get(target)});
                this.clickQueue.add(new int[]{slots.get(empty)});
                this.clickQueue.add(new int[]{slots.get(found)});
            } else {
                // Trace: pick up B from found, click target to exchange B for A on the cursor,
                // then drop A into found.
                this.clickQueue.add(new int[]{slots.get(found)});
                this.clickQueue.add(new int[]{slots.get(target)});
                this.clickQueue.add(new int[]{slots.get(found)});
            }

            // Mirrors the swap in the copy so later lookups see the new layout.
            class_1799 tmp = stacks[target];
            stacks[target] = stacks[found];
            stacks[found] = tmp;
        }
    }
}
