/*
 * Feeds a Discord rich-presence card from the running client. Each tick calls updatePresence,
 * which sends at most once a second to DiscordRichPresence. A send carries a state line, a details
 * line, the session start time, a version caption and a buttons flag. The state and details lines
 * are rebuilt from the client's screen, world and player on every send, while the session start
 * and mod version persist in fields between sends. onDisable clears the session start and the
 * throttle time and asks DiscordRichPresence to refresh, so the next enable starts a new timer.
 */
package app.hud;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_642;

public final class DiscordRpcModule extends Module implements Updatable {
    private final SelectorWidget statusDetail = new SelectorWidget()
            .withDisplayName("Вид статуса")
            .setValueChained("Подробно")
            .setOptions("Подробно", "Кратко");
    private final BooleanSetting showButtons = new BooleanSetting()
            .withDisplayName("Кнопки сообщества")
            .withToggled(true);
    private final BooleanSetting showServer = new BooleanSetting()
            .withDisplayName("Показывать сервер")
            .withToggled(true);
    private final BooleanSetting showNickname = new BooleanSetting()
            .withDisplayName("Показывать ник")
            .withToggled(true);
    private final BooleanSetting showSessionTime = new BooleanSetting()
            .withDisplayName("Время сессии")
            .withToggled(true);
    /**
     * Zero means no session has started; it is set on the first accepted send and reset by
     * onDisable.
     */
    private long sessionStart;
    /**
     * Epoch milliseconds of the last send; zero lets the first call through at once.
     */
    private long lastUpdate;
    /**
     * Null until the first getModVersion call fills it.
     */
    private String cachedVersion;

    public DiscordRpcModule() {
        super(new ModuleInfo("DiscordRPC", ModuleCategory.UTIL, "Карточка BelriVik: занятие, сервер, время сессии и своё изображение."));
        addSettings(statusDetail, showServer, showNickname, showSessionTime, showButtons);
    }

    public final void updatePresence() {
        if (!isEnabled()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastUpdate < 1000L) {//не чаще раза в секунду
            return;
        }
        lastUpdate = currentTimeMillis;

        // Zero is the "not started" mark, so the timer begins at the first accepted send rather
        // than at construction.
        if (sessionStart == 0)
            sessionStart = currentTimeMillis;


        // sessionStart keeps running even while session time is switched off, so turning the
        // setting back on shows time since the original start.
        DiscordRichPresence.updatePresence(
                currentStateText(),
                buildDetails(),
                showSessionTime.isToggled() ? sessionStart : 0,
                "BelriVik " + getModVersion() + " · Minecraft 1.21.11",
                showButtons.isToggled()
        );
    }

    @Override
    public final void onTick(TickEvent event) {
        updatePresence();
    }

    @Override
    public final void onDisable() {
        sessionStart = 0;
        lastUpdate = 0;
        DiscordRichPresence.refresh();
    }

    /**
     * An enabled StreamerMode module hides both the server name and the nickname.
     */
    private boolean isPrivacyHidden() {
        StreamerMode module = getVisualsModule();
        return module != null && module.isEnabled();
    }

    /**
     * Checks run in priority order: an open ClickGuiScreen wins even without a world, then no
     * world gives the main-menu label, then a class_433 screen, and only then the short/detailed
     * choice; spectator and creative checks are reached only in detailed mode.
     */
    private String currentStateText() {
        class_310 client = class_310.method_1551();

        if (client != null && client.field_1755 instanceof ClickGuiScreen) {
            return Lang.translate("Настраивает визуалы");
        }
        if (client == null || client.field_1687 == null) {
            return Lang.translate("В главном меню");
        }
        if (client.field_1755 instanceof class_433) {
            return Lang.translate("На паузе");
        }
        if (statusDetail.isSelected("Кратко")) {
            return Lang.translate("Играет с BelriVik");
        }
        if (client.field_1724 != null && client.field_1724.method_7325()) {
            return Lang.translate("Наблюдает за миром");
        }
        if (client.field_1724 != null && client.field_1724.method_31549().field_7477) {
            return Lang.translate("Строит в творческом режиме");
        }
        return Lang.translate("Исследует мир");
    }

    /**
     * Detailed mode puts the singleplayer label, the server's field_3761 or the generic network
     * label first, then the nickname joined with " · "; e.g. singleplayer with nick "Nick" gives
     * "Одиночная игра · Nick". An empty result falls back to the version caption, so the line is
     * never blank.
     */
    private String buildDetails() {
        String version = "BelriVik " + getModVersion();
        StringBuilder details = new StringBuilder();
        class_310 client = class_310.method_1551();
        if (statusDetail.isSelected("Кратко")) {
            return version;
        }
        if (client != null && client.field_1687 != null) {
            if (client.method_1542()) {
                details.append(Lang.translate("Одиночная игра"));
            } else {
                if (showServer.isToggled() && !isPrivacyHidden()) {
                    class_642 server = client.method_1558();
                    // When the server is shown but there is no entry or its field_3761 is null,
                    // nothing is appended and only the nickname or the version may remain.
                    if (server != null && server.field_3761 != null) {
                        details.append(server.field_3761);
                    }
                } else {
                    details.append(Lang.translate("Сетевая игра"));
                }
            }
        }
        if (showNickname.isToggled() && !isPrivacyHidden()) {
            String nick = currentServerName();
            if (nick != null && !nick.isBlank()) {
                if (!details.isEmpty()) {
                    details.append(" · ");
                }
                details.append(nick);
            }
        }
        return details.isEmpty() ? version : details.toString();
    }

    /**
     * Returns the player's display name while a player exists, otherwise the name from
     * method_1548, or null when neither is available.
     */
    private String currentServerName() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return null;
        }
        return client.field_1724 != null ? client.field_1724.method_5477().getString() :
                client.method_1548() == null ? null : client.method_1548().method_1676();
    }

    /**
     * The lookup result is cached even when the "belrivik" container is missing, so FabricLoader
     * is queried once per instance.
     */
    private String getModVersion() {
        if (cachedVersion == null) {
            cachedVersion = FabricLoader.getInstance().getModContainer("belrivik")
                    .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                    .orElse("");
        }
        return cachedVersion;
    }

    /**
     * Returns null while the client or its module manager is not set up, which isPrivacyHidden
     * treats as privacy off.
     */
    private StreamerMode getVisualsModule() {
        if (Client.instance == null || Client.instance.getModuleManager() == null) {
            return null;
        }
        return Client.instance.getModuleManager().getModule(StreamerMode.class);
    }
}
