/*
 * Sends user-entered chat lines on a timer from a client module: onTick, called each tick,
 * schedules the timers on its first pass, turns due timers into entries in pendingCommands, and
 * drains that queue through runCommand. The queue has two feeders. One global timer passes the
 * next entry in rotation, or every entry, to advanceSequence. Per-row timers with their own
 * interval settings are handled by checkRowTimers. reset clears all timing and queue state on
 * enable, on disable, when method_1562 returns a different object, or when the fields used for
 * sending are null, so the next tick schedules afresh.
 */
package app.hud;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AutoCommandModule
extends Module
implements Disableable,
Toggleable,
ModuleListener,
KeyListener {
    private final WordList commands;
    private final BooleanSetting customIntervals;
    private final FloatSetting intervalSetting;
    private final SelectorWidget orderMode;
    /**
     * Ticks left before the next queued entry may be sent; it is set to 5 after each send and
     * counted down only while the queue is non-empty.
     */
    private int cooldownTicks;
    /**
     * Position of the next entry in rotating mode; it is kept modulo the list size and restarts at
     * 0 if the list shrank below it.
     */
    private int sequenceIndex;
    /**
     * Wall-clock milliseconds at which the global timer fires next; 0 means not yet scheduled.
     */
    private long nextRunTime;
    private final BooleanSetting sendOnEnable;
    private final BooleanSetting sendToChat;
    private final FloatSetting[] rowIntervals;
    private final Deque<String> pendingCommands;
    /**
     * Per-row due times in wall-clock milliseconds, indexed like the word list; 0 marks a row
     * whose timer is not yet set.
     */
    private final long[] nextRowTimes;
    /**
     * Holds the last seen method_1562 result weakly, only for an identity check; it starts with a
     * null referent.
     */
    private WeakReference<Object> lastNetworkHandler;
    /**
     * False until the first tick after a reset has scheduled the timers; that tick sends nothing.
     */
    private boolean started;
    private static final int MAX_COMMANDS = 12;
    private static final int MAX_TEXT_LENGTH = 256;
    private static final int COOLDOWN_TICKS = 5;
    private static final long INITIAL_DELAY_MS = 3000L;
    private static final String QUEUE_MODE = "\u041f\u043e \u043e\u0447\u0435\u0440\u0435\u0434\u0438";
    private static final String ALL_AT_ONCE_MODE = "\u0412\u0441\u0435 \u0441\u0440\u0430\u0437\u0443";

    /**
     * An entry beginning with '/' loses the slash, is trimmed and goes to method_45730, and a bare
     * slash or a slash followed only by spaces is dropped. Anything else goes unchanged to
     * method_45729, including text with spaces before a slash.
     */
    private void runCommand(String rawCommand) {
        if (rawCommand == null || rawCommand.isEmpty()) {
            return;
        }
        if (rawCommand.charAt(0) == '/') {
            String command = rawCommand.substring(1).trim();
            if (command.isEmpty()) {
                return;
            }
            client.field_1724.field_3944.method_45730(command);
        } else {
            client.field_1724.field_3944.method_45729(rawCommand);
        }
    }

    private long getIntervalMillis(int rowIndex) {
        // rowIndex -1, or any index outside the array, selects the shared intervalSetting; a valid
        // row uses its own setting only while customIntervals is on.
        float seconds = this.customIntervals.isToggled() && rowIndex >= 0 && rowIndex < this.rowIntervals.length
                ? this.rowIntervals[rowIndex].getValue()
                : this.intervalSetting.getValue();
        // Floors the value at one second before converting: 2.5 gives 2500 ms, 0.4 gives 1000 ms.
        return (long)(Math.max(1.0f, seconds) * 1000.0f);
    }

    @Override
    public final void onEnable() {
        this.reset();
    }

    private void reset() {
        this.pendingCommands.clear();
        this.cooldownTicks = 0;
        this.sequenceIndex = 0;
        this.nextRunTime = 0L;
        this.started = false;
        Arrays.fill(this.nextRowTimes, 0L);
    }

    private void scheduleAll(long now, long initialDelay) {
        // A non-negative initialDelay puts every timer at the same moment; for example, now 10000
        // with delay 3000 gives 13000 for the global timer and all twelve rows. With -1, each
        // timer waits its own interval instead.
        this.nextRunTime = now + (initialDelay >= 0L ? initialDelay : this.getIntervalMillis(-1));
        for (int i = 0; i < this.nextRowTimes.length; ++i) {
            this.nextRowTimes[i] = now + (initialDelay >= 0L ? initialDelay : this.getIntervalMillis(i));
        }
    }

    private void advanceSequence() {
        List<String> words = this.commands.getWords();
        if (words.isEmpty()) {
            return;
        }
        // Compares against the same literal as ALL_AT_ONCE_MODE, one of the two orderMode options;
        // in that mode the whole list is queued in order.
        if (ALL_AT_ONCE_MODE.equals(this.orderMode.getValue())) {
            this.pendingCommands.addAll(words);
            return;
        }
        // The list can shrink between runs, so an index past the end restarts from the first
        // entry.
        if (this.sequenceIndex >= words.size()) {
            this.sequenceIndex = 0;
        }
        this.pendingCommands.add(words.get(this.sequenceIndex));
        // With three entries and index 2, entry 2 is queued and the index wraps to 0.
        this.sequenceIndex = (this.sequenceIndex + 1) % words.size();
    }

    private void checkRowTimers(long now) {
        List<String> words = this.commands.getWords();
        // Only the first 12 entries get timers, matching the length of nextRowTimes and
        // rowIntervals.
        for (int i = 0; i < words.size() && i < 12; ++i) {
            // A row seen for the first time, such as one just added to the list, is scheduled one
            // interval ahead without being sent.
            if (this.nextRowTimes[i] == 0L) {
                this.nextRowTimes[i] = now + this.getIntervalMillis(i);
                continue;
            }
            if (now < this.nextRowTimes[i]) continue;
            // The next due time counts from now, not from the previous due time. Several rows due
            // in the same tick are all queued.
            this.nextRowTimes[i] = now + this.getIntervalMillis(i);
            this.pendingCommands.add(words.get(i));
        }
    }

    @Override
    public final void onTick(TickEvent event) {
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            this.reset();
            return;
        }
        // If method_1562 returns a different object, the state is reset and the new object is
        // remembered; the tick then continues with started false and schedules.
        if (this.lastNetworkHandler.get() != client.method_1562()) {
            this.reset();
            this.lastNetworkHandler = new WeakReference<>(client.method_1562());
        }
        long now = System.currentTimeMillis();
        if (!this.started) {
            this.started = true;
            // With sendOnEnable on, all timers fire 3000 ms after this tick; otherwise each waits
            // a full interval.
            long sendOnEnableDelay = this.sendOnEnable.isToggled() ? 3000L : -1L;
            this.scheduleAll(now, sendOnEnableDelay);
            return;
        }
        // No timer is checked while entries are queued, so due times pile up and fire together
        // once the queue empties. Each send sets the cooldown to 5, the next five ticks count it
        // down, and so queued entries go out every sixth tick.
        if (!this.pendingCommands.isEmpty()) {
            if (this.cooldownTicks > 0) {
                --this.cooldownTicks;
                return;
            }
            String pending = this.pendingCommands.poll();
            this.cooldownTicks = 5;
            this.runCommand(pending);
            // Echoes the raw entry, slash included, behind a fixed prefix.
            if (this.sendToChat.isToggled()) {
                Chat.sendMessage("AutoCommand: " + pending);
            }
            return;
        }
        // Per-row mode replaces the global timer and leaves nextRunTime untouched, so after
        // switching back that time may already have passed and fire on the next idle tick.
        if (this.customIntervals.isToggled()) {
            this.checkRowTimers(now);
            return;
        }
        if (this.nextRunTime == 0L) {
            this.nextRunTime = now + this.getIntervalMillis(-1);
        }
        if (now < this.nextRunTime) {
            return;
        }
        this.nextRunTime = now + this.getIntervalMillis(-1);
        this.advanceSequence();
    }

    public AutoCommandModule() {
        // Settings are registered in this order: the word list (at most 12 entries of up to 256
        // characters), the mode switch, the shared interval and the order selector, the twelve row
        // intervals, then sendOnEnable and sendToChat.
        super(new ModuleInfo("AutoCommand", ModuleCategory.UTIL, "\u0421\u0430\u043c \u043f\u0438\u0448\u0435\u0442 \u0437\u0430\u0434\u0430\u043d\u043d\u044b\u0435 \u043a\u043e\u043c\u0430\u043d\u0434\u044b \u0432 \u0447\u0430\u0442 \u0440\u0430\u0437 \u0432 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0435 \u0447\u0438\u0441\u043b\u043e \u0441\u0435\u043a\u0443\u043d\u0434."));
        this.commands = new WordList().withDisplayName("\u041a\u043e\u043c\u0430\u043d\u0434\u044b").setMaxSize(12).setMaxLength(256);
        this.customIntervals = new BooleanSetting().withDisplayName("\u0421\u0432\u043e\u0439 \u0438\u043d\u0442\u0435\u0440\u0432\u0430\u043b \u0443 \u043a\u0430\u0436\u0434\u043e\u0439").withToggled(false);
        // The shared interval is hidden while per-row intervals are on; it defaults to 60 s in a 1
        // to 600 range with step 1, the same as each row interval.
        this.intervalSetting = new FloatSetting(){

            @Override
            public final boolean isVisible() {
                return !AutoCommandModule.this.customIntervals.isToggled();
            }
        }.withDisplayName("\u0418\u043d\u0442\u0435\u0440\u0432\u0430\u043b, \u0441\u0435\u043a").withValue(60.0f).withMin(1.0f).withMax(600.0f).withStep(1.0f);
        // Options are the same literals as QUEUE_MODE and ALL_AT_ONCE_MODE, starting on
        // QUEUE_MODE.
        this.orderMode = new SelectorWidget(){

            @Override
            public final boolean isVisible() {
                return !AutoCommandModule.this.customIntervals.isToggled();
            }
        }.withDisplayName("\u041f\u043e\u0440\u044f\u0434\u043e\u043a").setValueChained("\u041f\u043e \u043e\u0447\u0435\u0440\u0435\u0434\u0438").setOptions("\u041f\u043e \u043e\u0447\u0435\u0440\u0435\u0434\u0438", "\u0412\u0441\u0435 \u0441\u0440\u0430\u0437\u0443");
        this.sendOnEnable = new BooleanSetting().withDisplayName("\u0421\u0440\u0430\u0437\u0443 \u043f\u043e\u0441\u043b\u0435 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f").withToggled(false);
        this.sendToChat = new BooleanSetting().withDisplayName("\u0421\u043e\u043e\u0431\u0449\u0430\u0442\u044c \u0432 \u0447\u0430\u0442").withToggled(false);
        this.rowIntervals = new FloatSetting[12];
        this.pendingCommands = new ArrayDeque<String>();
        this.nextRowTimes = new long[12];
        this.lastNetworkHandler = new WeakReference<Object>(null);
        this.addSettings(this.commands, this.customIntervals, this.intervalSetting, this.orderMode);
        for (int i = 0; i < 12; ++i) {
            // Copy of the loop index for the anonymous class: row i shows only while per-row
            // intervals are on and the list has more than i entries, and its label uses the
            // 1-based number i + 1.
            final int finalI = i;
            this.rowIntervals[i] = new FloatSetting(){

                @Override
                public final boolean isVisible() {
                    return AutoCommandModule.this.customIntervals.isToggled() && AutoCommandModule.this.commands.getWords().size() > finalI;
                }
            }.withDisplayName("\u0418\u043d\u0442\u0435\u0440\u0432\u0430\u043b " + (i + 1) + ", \u0441\u0435\u043a").withValue(60.0f).withMin(1.0f).withMax(600.0f).withStep(1.0f);
            this.addSettings(this.rowIntervals[i]);
        }
        this.addSettings(this.sendOnEnable, this.sendToChat);
    }

    @Override
    public final void onDisable() {
        this.reset();
    }

}
