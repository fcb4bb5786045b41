package app.hud;

import java.util.Locale;

/**
 * Detects chat messages that contain the local player's display name, ignoring case.
 */
public final class NicknameAlert extends ToggleModule implements ClientAccess {
    public final FloatSetting volumeSetting;
    private static String lastRawName;
    private static String lastLowerName;
    public final Toggle highlightToggle;
    private static NicknameAlert instance;
    public final FloatSetting glowOpacitySetting;

    public static boolean mentionsNickname(String message) {
        if (!isActive() || message == null || message.isBlank()) return false;
        String raw = client.field_1724.method_5820();
        // Reference comparison: the lowered name is recomputed only when a different String object
        // comes back, not on every message.
        if (raw != lastRawName) {
            lastRawName = raw;
            String display = client.field_1724.method_5477().getString();
            // Locale.ROOT keeps lowering independent of the user's locale. A blank display name
            // disables matching.
            lastLowerName = (display == null || display.isBlank()) ? null : display.toLowerCase(Locale.ROOT);
        }
        if (lastLowerName == null) return false;
        return containsIgnoreCase(message, lastLowerName);
    }

    /** A received line that mentions the nick plays the alert sound at the module's volume. */
    public static void onChatReceived(String message) {
        if (mentionsNickname(message)) MagicVisualSounds.play("proximity_alert", instance.volumeSetting.getValue());
    }

    public NicknameAlert() {
        super(new ModuleInfo("NicknameAlert", ModuleCategory.UTIL, "Звук и подсветка строки, когда другой игрок упоминает ваш ник."));
        this.volumeSetting = new FloatSetting()
            .withDisplayName("Громкость")
            .withValue(100.0f)
            .withMin(0.0f)
            .withMax(100.0f)
            .withStep(1.0f);
        this.highlightToggle = new Toggle().withDisplayName("Подсветка строки").withToggled(true);
        // The opacity setting reports itself enabled only while the highlight toggle is on.
        this.glowOpacitySetting = new FloatSetting() {
            @Override
            public boolean isEnabled() { return NicknameAlert.this.highlightToggle.isToggled(); }
        }
            .withDisplayName("Прозрачность подсветки")
            .withValue(38.0f)
            .withMin(5.0f)
            .withMax(100.0f)
            .withStep(1.0f);
        this.addSettings(this.volumeSetting, this.highlightToggle, this.glowOpacitySetting);
    }

    /**
     * Lowers each haystack char and compares it with the already-lowered needle. An empty needle,
     * or one longer than the haystack, never matches.
     */
    private static boolean containsIgnoreCase(String haystack, String lowerNeedle) {
        int n = haystack.length();
        int m = lowerNeedle.length();
        if (m == 0 || m > n) return false;
        char first = lowerNeedle.charAt(0);
        for (int i = 0; i + m <= n; i++) {
            if (Character.toLowerCase(haystack.charAt(i)) == first) {
                int j = 1;
                while (j < m && Character.toLowerCase(haystack.charAt(i + j)) == lowerNeedle.charAt(j)) {
                    ++j;
                }
                if (j == m) return true;
            }
        }
        return false;
    }

    public static boolean isActive() {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return false;
        // The module is looked up once and reused. The lookup is retried on each call while it is
        // still null.
        if (instance == null) {
            instance = Client.instance.getModuleManager().getModule(NicknameAlert.class);
        }
        // The highlight toggle is not checked here; it only affects the glow opacity.
        return instance != null && instance.isEnabled() && client.field_1724 != null;
    }

    public static float getGlowOpacity() {
        if (Client.instance == null || Client.instance.getModuleManager() == null) return 0.0f;
        if (instance == null) {
            instance = Client.instance.getModuleManager().getModule(NicknameAlert.class);
        }
        if (instance == null || !instance.highlightToggle.isToggled()) return 0.0f;
        // The default pivot of 38 gives 0.38.
        return instance.glowOpacitySetting.getValue() / 100.0f;
    }
}
