package app.hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2724;
import net.minecraft.class_465;
import net.minecraft.class_476;
import net.minecraft.class_634;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class AutoDuel extends Module implements TickListener, PacketListener, Toggleable, InputListener, ClientAccess {
    /**
     * The stored value is a label. It is matched against kit-menu item names first, then against
     * MODES by exact equality.
     */
    private final SelectorWidget modeSetting = new SelectorWidget()
            .withDisplayName("Набор").setValueChained("Шары").setOptions(MODES);
    private final Toggle moneySetting = new Toggle()
            .withDisplayName("Ставить деньги").withToggled(false);
    /**
     * The stake field is enabled only while the money toggle is on.
     */
    private final TextSetting stakeSetting = new TextSetting() {
        @Override public final boolean isEnabled() { return moneySetting.isToggled(); }
    }.withDisplayName("Сумма ставки").withValue("2000");

    // ====================================================================================
    // Constants
    // ====================================================================================

    /** Global cooldown between successive /duel challenges. */
    private static final long CHALLENGE_COOLDOWN_MS = 1000L;
    /** Wait per candidate once everyone has been challenged, before the rotation restarts. */
    private static final long PER_PLAYER_DELAY_MS = 800L;
    /** Inter-click delay when stepping through container UIs (mode pick, stake, confirm). */
    private static final long CLICK_DELAY_MS = 150L;
    /** Position jump (in blocks) between ticks that is treated as the duel having started. */
    private static final double BASE_DISTANCE = 500.0;
    /** How long to wait for the stake chat prompt before giving up and proceeding. */
    private static final long STAKE_TIMEOUT_MS = 5000L;

    /** Available duel-mode labels for {@link #modeSetting}. The index also serves as the
     *  fallback slot in the kit menu. */
    private static final String[] MODES = {
        "Щит", "Шипы 3", "Лук", "Тотемы", "Нодебафф", "Шары", "Классик", "Читерский рай", "Незеритка"
    };
    /**
     * Accepts 3 to 16 letters, digits or underscores. Tab-list names outside this are never
     * challenged.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^\\w{3,16}$");

    // ====================================================================================
    // Per-session state (reset on enable/disable)
    // ====================================================================================
    private final Set<String> challengedPlayers = new HashSet<>();
    private long lastChallengeTime;
    /** Set once every candidate has been challenged; cleared when the rotation restarts
     *  or a new candidate appears. */
    private long firstChallengeTime;
    private long lastClickTime;
    private boolean waitingForStake;
    private boolean stakeSent;
    private long stakeTime;
    private class_243 lastPosition;
    /** The container handler the auto-flow has already clicked; it is not clicked again. */
    private class_1707 openedContainer;

    /**
     * Registers the module as {@code "AutoDuel"} in category {@code UTIL}.
     */
    public AutoDuel() {
        super(new ModuleInfo("AutoDuel", ModuleCategory.UTIL, "Сам отправляет игрокам вызовы на дуэль, выбирает набор и ставку и выключается, когда бой начался."));
        addSettings(modeSetting, moneySetting, stakeSetting);
    }

    @Override
    public final void onEnable() {
        resetState();
        // The position is seeded so the first tick has something to measure a jump against.
        lastPosition = client.field_1724 == null ? null : client.field_1724.method_73189();
    }

    @Override public final void onDisable() { resetState(); }

    // ====================================================================================
    // TickEvent — main state machine entrypoint
    // ====================================================================================
    //
    // Container screens are handled by handleContainerScreen(); otherwise the next /duel
    // challenge is sent once the cooldowns allow it.

    @Override
    public final void onTick(TickEvent event) {
        class_634 handler = client.method_1562();
        if (client.field_1724 == null || client.field_1687 == null || handler == null) return;

        class_243 pos = client.field_1724.method_73189();
        // Squared distances avoid a square root. More than 500 blocks between two ticks (250000
        // squared) counts as the teleport into the duel.
        if (lastPosition != null && pos.method_1025(lastPosition) > BASE_DISTANCE * BASE_DISTANCE) {
            disableWithMessage("дуэль началась");
            return;
        }
        // The position is updated every tick, so only a jump between consecutive ticks counts, not
        // gradual travel.
        lastPosition = pos;

        long now = System.currentTimeMillis();

        // While a container screen is open, it takes priority and no challenge is sent.
        if (client.field_1755 instanceof class_476 screen) {
            handleContainerScreen(screen, now);
            return;
        }
        // Other screens of this wider type pause challenging without clicking anything.
        if (client.field_1755 instanceof class_465) return;

        // A pending stake prompt holds off new challenges until STAKE_TIMEOUT_MS passes. After
        // that, challenging resumes without a prompt.
        if (waitingForStake && now - stakeTime < STAKE_TIMEOUT_MS) return;
        if (now - lastChallengeTime < CHALLENGE_COOLDOWN_MS) return;

        String name = pickOpponent(handler, now);
        if (name == null) return;

        // The name is stored lower-cased, so a name whose case changes in the tab list still
        // counts as challenged.
        challengedPlayers.add(name.toLowerCase(Locale.ROOT));
        lastChallengeTime = now;
        // The stake flags are cleared per challenge, so the next settings menu can ask for a stake
        // again.
        waitingForStake = false;
        stakeSent = false;
        // The command is sent without a leading slash.
        handler.method_45730("duel " + name);
    }

    // ====================================================================================
    // PacketEvent — respawn packet detection
    // ====================================================================================

    @Override
    public final void onPacket(PacketEvent event) {
        if (event.getPacket() instanceof class_2724) {
            // Disabling is deferred to the client thread. isEnabled is re-checked because several
            // respawn packets may queue before the first runs.
            client.execute(() -> {
                if (isEnabled()) disableWithMessage("дуэль началась");
            });
        }
    }

    // ====================================================================================
    // Chat — duel start and stake prompt detection
    // ====================================================================================
    //
    // dispatchChat() relays incoming chat text to the module; formatting codes are stripped
    // before the keywords are matched.

    /** Routes a chat message to the AutoDuel module when it is enabled. */
    public static void dispatchChat(String message) {
        AutoDuel instance = getInstance();
        if (instance != null && instance.isEnabled()) {
            instance.handleChat(message);
        }
    }

    private void handleChat(String message) {
        if (message == null || message.isBlank() || client.field_1724 == null) return;
        String text = normalize(message);
        // Text is already lower-cased with ё folded to е, and all three words must appear.
        boolean dueStarted = text.contains("начало") && text.contains("через") && text.contains("секунд");
        boolean duelBlocked = text.contains("во время поединка") && text.contains("запрещено");
        if (dueStarted || duelBlocked) {
            disableWithMessage("дуэль началась");
            return;
        }
        // A stake is typed at most once per challenge, and only after the stake slot was clicked.
        if (!moneySetting.isToggled() || !waitingForStake || stakeSent) return;
        boolean asked = text.contains("ставк") || text.contains("сумм");
        boolean accepted = text.contains("введите") || text.contains("напишите") || text.contains("укажите");
        if (!asked || !accepted) return;
        // Non-digits are stripped, so "2 000$" becomes "2000". An empty result sends nothing and
        // leaves waitingForStake set until the timeout releases it.
        String amount = digitsOnly(stakeSetting.getValue());
        class_634 handler = client.method_1562();
        if (amount.isEmpty() || handler == null) return;
        // Flags are set before sending, so a repeated prompt does not resend the amount.
        stakeSent = true;
        waitingForStake = false;
        handler.method_45729(amount);
    }

    // ====================================================================================
    // ScreenEvent — container screen handler (mode pick / stake / confirm)
    // ====================================================================================
    //
    // Two container UIs identified by title:
    //   1. "Выбор набора"     — mode list. Click the slot whose item-name matches the
    //                            user-selected mode, fall back to the mode's index otherwise.
    //   2. "Настройка поединка" — duel settings. Optionally put money into the stake slot
    //                            (waiting for the chat « введите сумму » prompt) and then
    //                            confirm by clicking the «отправить/подтвердить/вызвать» slot.
    //
    // We always key on the live screen handler instance: opening a new container
    // produces a fresh instance and we process it again.

    private void handleContainerScreen(class_476 screen, long now) {
        if (now - lastClickTime < CLICK_DELAY_MS) return;
        if (client.field_1761 == null) return;

        class_1707 container = screen.method_17577();
        // Each container instance is clicked at most once. A reopened menu is a new instance and
        // is processed again.
        if (container == openedContainer) return;
        String title = normalize(screen.method_25440().getString());
        // The slot count is nine per row, so 3 gives 27 slots.
        int slotCount = container.method_17388() * 9;

        if (title.contains("выбор набора")) {
            String mode = normalize(modeSetting.getValue());
            int target = findSlotContaining(container, slotCount, mode);
            // The fallback uses the mode's position in MODES as the slot number; for example,
            // "Шары" is slot 5.
            if (target < 0) target = indexOfMode(modeSetting.getValue());
            // An out-of-range or empty slot leaves the menu unmarked, so it is retried on later
            // ticks.
            if (target < 0 || target >= slotCount || container.method_7611(target).method_7677().method_7960()) return;
            openedContainer = container;
            lastClickTime = now;
            client.field_1761.method_2906(container.field_7763, target, 0, class_1713.field_7790, client.field_1724);
            return;
        }

        if (title.contains("настройка поединка")) {
            if (moneySetting.isToggled() && !stakeSent) {
                if (!waitingForStake) {
                    // With no stake slot found, this falls through to confirming without a stake.
                    int stakeSlot = findSlotContaining(container, slotCount, "ставк");
                    if (stakeSlot >= 0) {
                        waitingForStake = true;
                        stakeTime = now;
                        lastClickTime = now;
                        client.field_1761.method_2906(container.field_7763, stakeSlot, 0, class_1713.field_7790, client.field_1724);
                        return;
                    }
                } else if (now - stakeTime < STAKE_TIMEOUT_MS) {
                    return;
                }
            }
            // Several stems cover varied button wording. Slot 0 is clicked when none matches.
            int confirm = findSlotContaining(container, slotCount, "отправ", "подтверд", "вызвать", "начать");
            // The container is marked before the click, so the confirm is never repeated for this
            // instance.
            openedContainer = container;
            lastClickTime = now;
            client.field_1761.method_2906(container.field_7763, confirm >= 0 ? confirm : 0, 0, class_1713.field_7790, client.field_1724);
        }
    }

    /** Scans up to {@code slotCount} slots (capped at the container's slot count) for
     *  any whose stack's normalized display name contains any of the normalized
     *  {@code needles}. Returns the index on first match or {@code -1} when none. */
    private static int findSlotContaining(class_1707 container, int slotCount, String... needles) {
        // Both bounds apply, so no index beyond the handler's slot list is read.
        for (int i = 0; i < slotCount && i < container.field_7761.size(); i++) {
            class_1799 stack = container.method_7611(i).method_7677();
            if (stack.method_7960()) continue;
            String label = normalize(stack.method_7964().getString());
            for (String n : needles) {
                // An empty needle would match every label, so it is skipped.
                if (!n.isEmpty() && label.contains(n)) return i;
            }
        }
        return -1;
    }

    // ====================================================================================
    // Helpers
    // ====================================================================================

    /** Strips non-digit characters and returns what's left — used to clean the configured
     *  stake amount. */
    private static String digitsOnly(String value) {
        if (value == null) return "";
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') out.append(c);
        }
        return out.toString();
    }

    /** Returns the index in {@link #MODES} of {@code label}, or {@code -1} when absent. */
    private static int indexOfMode(String label) {
        for (int i = 0; i < MODES.length; i++) if (MODES[i].equals(label)) return i;
        return -1;
    }

    private List<String> collectCandidates(class_634 handler) {
        // Your own name is skipped case-insensitively below.
        String ownName = client.field_1724.method_7334().name();
        FriendList friends = Client.instance == null ? null : Client.instance.getFriendManager();
        List<String> out = new ArrayList<>();
        for (class_640 entry : handler.method_2880()) {
            if (entry.method_2966() == null) continue;
            String name = entry.method_2966().name();
            if (name == null || !NAME_PATTERN.matcher(name).matches()) continue;
            if (name.equalsIgnoreCase(ownName)) continue;
            // Friends are never challenged.
            if (friends != null && friends.containsName(name)) continue;
            out.add(name);
        }
        return out;
    }

    private String pickOpponent(class_634 handler, long now) {
        List<String> candidates = collectCandidates(handler);
        // Candidates are taken in tab-list order. Finding a name not yet challenged this rotation
        // cancels any pending restart wait.
        for (String name : candidates) if (!challengedPlayers.contains(name.toLowerCase(Locale.ROOT))) {
            firstChallengeTime = 0L;
            return name;
        }
        if (candidates.isEmpty()) return null;
        // The wait starts when the rotation first runs out of fresh names.
        if (firstChallengeTime == 0L) firstChallengeTime = now;
        // The wait scales with the current candidate count. Five players give 4000 ms before the
        // set is cleared.
        if (now - firstChallengeTime < PER_PLAYER_DELAY_MS * candidates.size()) return null;
        challengedPlayers.clear();
        firstChallengeTime = 0L;
        // The caller adds this name to challengedPlayers, starting the new rotation.
        return candidates.get(0);
    }

    private void resetState() {
        challengedPlayers.clear();
        lastChallengeTime = 0L;
        firstChallengeTime = 0L;
        lastClickTime = 0L;
        waitingForStake = false;
        stakeSent = false;
        lastPosition = null;
        openedContainer = null;
    }

    /**
     * The instance is cached lazily. While the module manager lacks it, the lookup is retried on
     * each call.
     */
    private static AutoDuel getInstance() {
        AutoDuel instance = AutoDuel.instance;
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null) return null;
            instance = Client.instance.getModuleManager().getModule(AutoDuel.class);
            AutoDuel.instance = instance;
        }
        return instance;
    }

    private void disableWithMessage(String reason) {
        setEnabled(false);
        Chat.sendMessage("AutoDuel: " + Lang.translate(reason));
    }

    private static String normalize(String value) {
        // Formatting codes are stripped before lower-casing, so they cannot split keywords.
        String stripped = value == null ? null : class_124.method_539(value);
        // Lower-casing with ROOT and folding ё to е lets keywords match either spelling. Null
        // becomes an empty string.
        return stripped == null ? "" : stripped.toLowerCase(Locale.ROOT).replace('ё', 'е').trim();
    }

    private static AutoDuel instance;
}
