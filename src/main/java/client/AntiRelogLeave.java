package client;

import app.hud.*;
import app.hud.Module;

import BelriVik.Mixins.Hooks.BossBarHudHook;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_345;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

public final class AntiRelogLeave extends Module implements Disableable, ClientAccess, KeyListener {
    /**
     * All markers are lower case because the matcher lowers only the message side; an upper-case
     * marker would never match.
     */
    private static final String[] startMarkers = {"вошли в", "вошёл в", "вошел в", "начали пвп", "начал пвп", "started", "entered"};
    private static final String[] endMarkers = {"закончил", "законч", "окончен", "оконченный", "завершил", "можно спокойно выходить", "можете выходить", "вышли из", "ended", "is over", "stopped", "expired"};
    private static final long graceMillis = 700L;
    private static final int tickInterval = 4;
    private static final String customCommandLabel = "Своя команда";
    private final BooleanSetting bossBarSetting = new BooleanSetting().withDisplayName("Боссбар").withToggled(true);
    private final BooleanSetting scoreboardSetting = new BooleanSetting().withDisplayName("Скорборд").withToggled(true);
    private final BooleanSetting chatSetting = new BooleanSetting().withDisplayName("Чат").withToggled(true);
    private final BooleanGroupSetting targetSetting = new BooleanGroupSetting().withDisplayName("Где искать PVP").setSettings(this.bossBarSetting, this.scoreboardSetting, this.chatSetting);
    private final TextSetting keywordSetting = new TextSetting().withDisplayName("Ключевое слово").withDefault("pvp");
    private final SelectorWidget commandSetting = new SelectorWidget().withDisplayName("Команда").setValueChained("/spawn").setOptions("/spawn", "/home", "/hub", "/rtp", "/lobby", customCommandLabel);
    private final TextSetting ownCommandSetting = new TextSetting() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.commandSetting.isSelected(customCommandLabel);
        }
    }.withDisplayName("Своя команда").withDefault("/home base");
    private final FloatSetting delaySetting = new FloatSetting().withDisplayName("Задержка, сек").withValue(0.5F).withMin(0.0F).withMax(15.0F).withStep(0.5F);
    private final BooleanSetting deathCommandToggle = new BooleanSetting().withDisplayName("Команда при смерти").withToggled(false);
    private final SelectorWidget deathCommandSetting = new SelectorWidget() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.deathCommandToggle.isToggled();
        }
    }.withDisplayName("Команда смерти").setValueChained("/spawn").setOptions("/spawn", "/home", "/hub", "/rtp", "/lobby", customCommandLabel);
    private final TextSetting deathOwnCommandSetting = new TextSetting() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.deathCommandToggle.isToggled() && AntiRelogLeave.this.deathCommandSetting.isSelected(customCommandLabel);
        }
    }.withDisplayName("Своя команда смерти").withDefault("/home base");
    private final FloatSetting deathDelaySetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.deathCommandToggle.isToggled();
        }
    }.withDisplayName("Задержка после смерти, сек").withValue(1.0F).withMin(0.0F).withMax(15.0F).withStep(0.5F);
    private final BooleanSetting lowHpToggle = new BooleanSetting().withDisplayName("Только при низком HP").withToggled(false);
    private final FloatSetting hpThresholdSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.lowHpToggle.isToggled();
        }
    }.withDisplayName("Порог HP").withValue(12.0F).withMin(1.0F).withMax(20.0F).withStep(1.0F);
    private final BooleanSetting notifySetting = new BooleanSetting().withDisplayName("Писать в чат").withToggled(true);
    private final BooleanSetting soundSetting = new BooleanSetting().withDisplayName("Звук").withToggled(true);
    private final FloatSetting volumeSetting = new FloatSetting() {
        @Override
        public final boolean isEnabled() {
            return AntiRelogLeave.this.soundSetting.isToggled();
        }
    }.withDisplayName("Громкость").withValue(70.0F).withMin(0.0F).withMax(100.0F).withStep(5.0F);
    private boolean pvpActive;
    private int pvpTimerValue;
    private long lastPvpSignalTime;
    private boolean startedThisTick;
    private boolean sendScheduled;
    private boolean deathPending;
    private boolean wasAlive;
    private long sendDeadline;
    private long deathSendTime;
    private WeakReference<Object> lastConnection = new WeakReference<>(null);
    /**
     * Starting at the interval makes the first tick after construction or a reset poll at once (4
     * incremented to 5, which is at least 4).
     */
    private int tickCounter = tickInterval;
    private final StringBuilder textBuffer = new StringBuilder(64);

    public AntiRelogLeave() {
        super(new ModuleInfo("AntiRelogLeave", ModuleCategory.UTIL, "Отправляет выбранную команду, как только заканчивается PVP режим анти-релога."));
        this.addSettings(this.targetSetting, this.keywordSetting, this.commandSetting, this.ownCommandSetting, this.delaySetting, this.deathCommandToggle, this.deathCommandSetting, this.deathOwnCommandSetting, this.deathDelaySetting, this.lowHpToggle, this.hpThresholdSetting, this.notifySetting, this.soundSetting, this.volumeSetting);
    }

    /**
     * Static entry for incoming chat; does nothing while the client, its module manager or this
     * module is null.
     */
    public static void forwardChatMessage(String message) {
        if (Client.instance != null && Client.instance.getModuleManager() != null) {
            AntiRelogLeave module = Client.instance.getModuleManager().getModule(AntiRelogLeave.class);
            if (module != null) {
                module.onChatMessage(message);
            }
        }
    }

    public final boolean isPvpActive() {
        return this.pvpActive;
    }

    public final int getPvpTimer() {
        // Reports 0 while PVP is inactive, even if the last polled value was higher.
        return this.pvpActive ? this.pvpTimerValue : 0;
    }

    public final void onChatMessage(String message) {
        if (this.isEnabled() && this.chatSetting.isToggled() && message != null && !message.isBlank()) {
            String keyword = this.getKeyword();
            if (containsText(message, keyword)) {
                // End markers are checked first, so a message holding both an end and a start
                // marker counts as an end.
                if (containsAny(message, endMarkers)) {
                    // A stray end message sends nothing unless PVP was active or a timer was still
                    // held.
                    if (this.pvpActive || this.pvpTimerValue > 0) {
                        this.pvpActive = false;
                        this.startedThisTick = false;
                        this.pvpTimerValue = 0;
                        this.scheduleCommand("PVP режим закончился");
                    }

                } else {
                    if (containsAny(message, startMarkers)) {
                        this.pvpActive = true;
                        // Keeps a chat-started PVP from being ended by the next empty poll; it
                        // stays active until a poll finds a value or an end message arrives.
                        this.startedThisTick = true;
                        this.lastPvpSignalTime = System.currentTimeMillis();
                        if (this.sendScheduled) {
                            this.notifyCancelled("бой продолжается");
                        }
                    }

                }
            }
        }
    }

    @Override
    public final void onTick(TickEvent event) {
        if (client.field_1724 != null && client.field_1687 != null) {
            // reset when the connection changes (relog or server switch)
            if (this.lastConnection.get() != client.method_1562()) {
                this.resetState();
                this.lastConnection = new WeakReference<>(client.method_1562());
            }

            long now = System.currentTimeMillis();
            this.updateDeathState(now);
            // Polling runs every fourth tick, while the death check and the send deadline below
            // run every tick.
            ++this.tickCounter;
            if (this.tickCounter >= tickInterval) {
                this.tickCounter = 0;
                this.updatePvpState(now);
            }

            if (this.sendScheduled && now >= this.sendDeadline) {
                this.sendLowHpCommand();
            }

        } else {
            // With either of those null, all state is dropped, including a pending death command.
            this.resetState();
        }
    }

    @Override
    public final void onDisable() {
        this.resetState();
    }

    private void resetState() {
        this.pvpActive = false;
        this.startedThisTick = false;
        this.sendScheduled = false;
        this.pvpTimerValue = 0;
        this.lastPvpSignalTime = 0L;
        this.tickCounter = tickInterval;
        this.deathPending = false;
        // wasAlive false means a death is only detected after at least one alive tick since the
        // reset.
        this.wasAlive = false;
    }

    private void updateDeathState(long now) {
        // Both conditions must hold, so a zero reading counts as dead even while method_5805 is
        // still true.
        boolean alive = client.field_1724.method_5805() && client.field_1724.method_6032() > 0.0F;
        if (this.wasAlive && !alive && this.deathCommandToggle.isToggled()) {
            this.deathPending = true;
            // The delay counts from the death, e.g. 1.5 s gives now + 1500 ms; if respawning takes
            // longer, the command goes on the first alive tick after that.
            this.deathSendTime = now + Math.round(this.deathDelaySetting.getValue() * 1000.0F);
            if (this.notifySetting.isToggled()) {
                Chat.sendMessage("Смерть, отправляю " + this.getDeathCommand() + (this.deathDelaySetting.getValue() > 0.0F ? " через " + formatSeconds(this.deathDelaySetting.getValue()) + " сек" : "") + " после возрождения");
            }
        }

        this.wasAlive = alive;
        // the death command waits until the player has respawned
        if (this.deathPending) {
            if (alive && now >= this.deathSendTime) {
                this.deathPending = false;
                this.sendCommand(this.getDeathCommand());
            }
        }
    }

    private void updatePvpState(long now) {
        Integer value = this.findValue();
        if (value != null) {
            if (!this.pvpActive) {
                this.pvpActive = true;
            }

            // A found value clears the chat start flag, so from here on the grace rule below can
            // end PVP.
            this.startedThisTick = false;
            this.lastPvpSignalTime = now;
            this.pvpTimerValue = value;
            if (this.sendScheduled) {
                this.notifyCancelled("бой продолжается");
            }

        } else {
            // The HUD value must be missing for over 700 ms, so a short gap between polls does not
            // end PVP.
            if (this.pvpActive && !this.startedThisTick && now - this.lastPvpSignalTime > graceMillis) {
                this.pvpActive = false;
                this.scheduleCommand("PVP режим закончился");
            }

        }
    }

    /**
     * Clears the schedule first, so a command skipped for high HP is not retried.
     */
    private void sendLowHpCommand() {
        this.sendScheduled = false;
        if (client.field_1724 != null && client.field_1724.field_3944 != null) {
            // With low-HP mode on, the command is skipped when method_6032 plus method_6067
            // exceeds the threshold.
            if (this.lowHpToggle.isToggled() && client.field_1724.method_6032() + client.field_1724.method_6067() > this.hpThresholdSetting.getValue()) {
                if (this.notifySetting.isToggled()) {
                    Chat.sendMessage("Команда пропущена: здоровье выше порога");
                }

            } else {
                this.sendCommand(this.getCommand());
            }
        }
    }

    private void scheduleCommand(String reason) {
        // Only the first end counts; repeated ends do not push the deadline back or replay the
        // notice and sound.
        if (!this.sendScheduled) {
            this.sendScheduled = true;
            this.sendDeadline = System.currentTimeMillis() + Math.round(this.delaySetting.getValue() * 1000.0F);
            if (this.notifySetting.isToggled()) {
                Chat.sendMessage(reason + ", отправляю " + this.getCommand() + (this.delaySetting.getValue() > 0.0F ? " через " + formatSeconds(this.delaySetting.getValue()) + " сек" : ""));
            }

            if (this.soundSetting.isToggled()) {
                SoundPlayer.play("module_enable", this.volumeSetting.getValue() / 100.0F);
            }

        }
    }

    private void notifyCancelled(String reason) {
        this.sendScheduled = false;
        if (this.notifySetting.isToggled()) {
            Chat.sendMessage("Отправка команды отменена: " + reason);
        }

    }

    /**
     * Boss bars win over the scoreboard; null means no PVP signal from either source.
     */
    private Integer findValue() {
        String keyword = this.getKeyword();
        Integer value = null;
        if (this.bossBarSetting.isToggled()) {
            value = this.findBossBarValue(keyword);
        }

        if (value != null) {
            return value;
        } else {
            return this.scoreboardSetting.isToggled() ? this.findScoreboardValue(keyword) : null;
        }
    }

    private Integer findBossBarValue(String keyword) {
        if (client.field_1705 == null) {
            return null;
        } else if (!(client.field_1705.method_1740() instanceof BossBarHudHook)) {
            return null;
        } else {
            Map<?, class_345> bossBars = ((BossBarHudHook) client.field_1705.method_1740()).belrivik$getBossBars();

            for (class_345 bossBar : bossBars.values()) {
                if (bossBar != null) {
                    class_2561 name = bossBar.method_5414();
                    this.textBuffer.setLength(0);
                    this.appendText(name);
                    CharSequence text = this.textBuffer;
                    if (containsText(text, keyword)) {
                        // A matching bar without digits yields null, so the scoreboard is tried
                        // next as if no bar matched.
                        return parseLeadingNumber(text);
                    }
                }
            }

            return null;
        }
    }

    private Integer findScoreboardValue(String keyword) {
        class_269 scoreboard = client.field_1687.method_8428();
        class_266 sidebar = scoreboard.method_1189(class_8646.field_45157);
        if (sidebar == null) {
            return null;
        } else {
            class_2561 title = sidebar.method_1114();
            this.textBuffer.setLength(0);
            this.appendText(title);
            // The keyword in the title alone marks PVP as found.
            boolean found = containsText(this.textBuffer, keyword);
            Integer extracted = null;
            Collection<class_9011> entries = scoreboard.method_1184(sidebar);

            for (class_9011 entry : entries) {
                if (!entry.method_55385()) {
                    CharSequence line = this.buildScoreLine(scoreboard, entry);
                    if (!isBlankText(line)) {
                        boolean hasKeyword = containsText(line, keyword);
                        if (hasKeyword) {
                            found = true;
                        }

                        // The number comes from the first line with the keyword or a seconds word.
                        if (extracted == null && (hasKeyword || containsText(line, "сек") || containsText(line, "second"))) {
                            extracted = parseLeadingNumber(line);
                        }

                        if (found && extracted != null) {
                            break;
                        }
                    }
                }
            }

            if (!found) {
                return null;
            } else {
                // Found without a number returns 0, which still counts as active PVP.
                return extracted == null ? 0 : extracted;
            }
        }
    }

    /**
     * Returns the shared buffer itself; the next buffer write overwrites it, so callers must read
     * it first.
     */
    private CharSequence buildScoreLine(class_269 scoreboard, class_9011 entry) {
        // Team text, when a team exists, is placed before and after the entry's own text.
        class_268 team = scoreboard.method_1164(entry.comp_2127());
        this.textBuffer.setLength(0);
        if (team != null) {
            this.appendText(team.method_1144());
        }

        this.appendText(entry.method_55387());
        if (team != null) {
            this.appendText(team.method_1136());
        }

        return this.textBuffer;
    }

    private void appendText(class_2561 text) {
        if (text != null) {
            text.method_27657((string) -> {
                this.textBuffer.append(string);
                return Optional.empty();
            });
        }
    }

    private void sendCommand(String command) {
        if (client.field_1724 != null && client.field_1724.field_3944 != null) {
            if (command != null && !command.isBlank()) {
                // A leading slash is stripped and sent through method_45730; anything else goes to
                // method_45729 unchanged.
                if (command.startsWith("/")) {
                    client.field_1724.field_3944.method_45730(command.substring(1));
                } else {
                    client.field_1724.field_3944.method_45729(command);
                }

            }
        }
    }

    private String getKeyword() {
        String value = this.keywordSetting.getText();
        // Lower-cased with Locale.ROOT because the matcher compares against the needle as given;
        // blank falls back to "pvp".
        return value != null && !value.isBlank() ? value.trim().toLowerCase(Locale.ROOT) : "pvp";
    }

    private String getCommand() {
        String value = this.commandSetting.getValue();
        String command;
        if (customCommandLabel.equals(value)) {
            command = this.ownCommandSetting.getText();
        } else {
            command = value;
        }

        return command == null ? "" : command.trim();
    }

    private String getDeathCommand() {
        String value = this.deathCommandSetting.getValue();
        String command;
        if (customCommandLabel.equals(value)) {
            command = this.deathOwnCommandSetting.getText();
        } else {
            command = value;
        }

        return command == null ? "" : command.trim();
    }

    private static boolean containsAny(CharSequence text, String[] markers) {
        for (String marker : markers) {
            if (containsText(text, marker)) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsText(CharSequence text, String needle) {
        int textLength = text.length();
        // An empty needle never matches, so an empty marker cannot trigger.
        if (needle.length() == 0) {
            return false;
        }

        for (int i = 0; i < textLength; ++i) {
            if (matchesAt(text, i, needle)) {
                return true;
            }
        }

        return false;
    }

    // case-insensitive match of a lower-case needle, skipping § formatting codes
    private static boolean matchesAt(CharSequence text, int start, String needle) {
        int textLength = text.length();
        int i = start;
        int n = 0;

        while (n < needle.length()) {
            if (i >= textLength) {
                return false;
            }

            char textChar = text.charAt(i);
            if (textChar == '§') {
                i += 2;
                continue;
            }

            char textLower = Character.toLowerCase(textChar);
            if (textLower != needle.charAt(n)) {
                return false;
            }

            ++i;
            ++n;
        }

        return true;
    }

    // first run of digits outside formatting codes, capped at Integer.MAX_VALUE
    private static Integer parseLeadingNumber(CharSequence text) {
        int length = text.length();

        int i;
        for (i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if (ch == '§') {
                ++i;
            } else {
                if (ch >= '0' && ch <= '9') {
                    long value = 0L;

                    while (i < length) {
                        char digit = text.charAt(i);
                        if (digit < '0' || digit > '9') {
                            break;
                        }

                        // "99999999999" gives 2147483647 instead of overflowing.
                        value = Math.min(value * 10L + (digit - 48), 2147483647L);
                        ++i;
                    }

                    return (int) value;
                }

            }
        }

        return null;
    }

    private static boolean isBlankText(CharSequence text) {
        for (int i = 0; i < text.length(); ++i) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 2.0 prints "2", 1.5 prints "1.5", 0.75 prints "0.8".
     */
    private static String formatSeconds(float seconds) {
        return seconds == Math.round(seconds) ? String.valueOf(Math.round(seconds)) : String.format(Locale.ROOT, "%.1f", seconds);
    }
}
