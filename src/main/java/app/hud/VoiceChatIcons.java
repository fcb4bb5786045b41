/*
 * Chooses a voice-chat status icon for a player by calling into the voicechat mod entirely through
 * reflection, so this class still loads, and returns null, when that mod is absent. initReflection
 * resolves the needed methods and config fields once. getVoiceIcon then loads the client's talk
 * cache and player state manager through loadState and tests whisper, talk, disconnect, group and
 * disabled states in a fixed priority. All state is static and shared, and reset drops the loaded
 * objects and cached group id while keeping the reflection handles.
 */
package app.hud;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.jspecify.annotations.Nullable;

@Environment(value=EnvType.CLIENT)
public final class VoiceChatIcons {
    /**
     * Texture identifiers in the voicechat namespace, built once in the static block; getVoiceIcon
     * returns these same instances.
     */
    public static final class_2960 talkingIcon;
    public static final class_2960 whisperingIcon;
    public static final class_2960 mutedIcon;
    public static final class_2960 disconnectedIcon;
    public static final class_2960 groupIcon;
    /**
     * Together with initFailed this forms three states: not yet tried (both false), resolved
     * (initChecked only), and unusable (initFailed). initFailed wins, and reset does not clear it.
     */
    private static boolean initChecked;
    private static boolean initFailed;
    /**
     * stateLoaded records that loadState has run, and stateReady that it found an initialized
     * connection. Loaded but not ready makes every getVoiceIcon call return null until reset.
     */
    private static boolean stateLoaded;
    private static boolean stateReady;
    private static Method getClientMethod;
    private static Method getPlayerStateManagerMethod;
    private static Method getTalkCacheMethod;
    private static Method getConnectionMethod;
    private static Method isInitializedMethod;
    private static Method isTalkingMethod;
    private static Method isWhisperingMethod;
    private static Method isPlayerDisconnectedMethod;
    private static Method isPlayerDisabledMethod;
    private static Method getGroupMethod;
    private static Method getGroupIdMethod;
    /**
     * A separate flag is needed because the cached group id may itself be null, which could not be
     * told apart from "not fetched yet".
     */
    private static boolean groupIdCached;
    private static Object cachedGroupId;
    private static Object talkCache;
    private static Object playerStateManager;
    private static Field clientConfigField;
    private static Field hideIconsField;
    private static Method optionalGetMethod;
    private static Field showNametagIconsField;

    static {
        talkingIcon = class_2960.method_60655("voicechat", "textures/icons/speaker.png");
        whisperingIcon = class_2960.method_60655("voicechat", "textures/icons/speaker_whisper.png");
        mutedIcon = class_2960.method_60655("voicechat", "textures/icons/speaker_off.png");
        disconnectedIcon = class_2960.method_60655("voicechat", "textures/icons/disconnected.png");
        groupIcon = class_2960.method_60655("voicechat", "textures/icons/group.png");
    }

    private VoiceChatIcons() {
    }

    private static boolean initReflection() {
        if (initFailed) {
            return false;
        }
        if (initChecked) {
            return true;
        }
        // Set before the attempt so a failing lookup is not retried on every call; the failure
        // itself is recorded in initFailed.
        initChecked = true;
        if (!FabricLoader.getInstance().isModLoaded("voicechat")) {
            initFailed = true;
            return false;
        }
        try {
            Class<?> clientManagerClass = Class.forName("de.maxhenkel.voicechat.voice.client.ClientManager");
            VoiceChatIcons.getClientMethod = clientManagerClass.getMethod("getClient", new Class[0]);
            VoiceChatIcons.getPlayerStateManagerMethod = clientManagerClass.getMethod("getPlayerStateManager", new Class[0]);
            // The client, connection, talk cache and state manager classes are taken from getter
            // return types. Only ClientManager, and in initConfigFields VoicechatClient, are
            // loaded by name.
            Class<?> clientClass = VoiceChatIcons.getClientMethod.getReturnType();
            VoiceChatIcons.getTalkCacheMethod = clientClass.getMethod("getTalkCache", new Class[0]);
            VoiceChatIcons.getConnectionMethod = clientClass.getMethod("getConnection", new Class[0]);
            VoiceChatIcons.isInitializedMethod = VoiceChatIcons.getConnectionMethod.getReturnType().getMethod("isInitialized", new Class[0]);
            Class<?> talkCacheClass = VoiceChatIcons.getTalkCacheMethod.getReturnType();
            VoiceChatIcons.isTalkingMethod = talkCacheClass.getMethod("isTalking", UUID.class);
            VoiceChatIcons.isWhisperingMethod = talkCacheClass.getMethod("isWhispering", UUID.class);
            Class<?> playerStateManagerClass = VoiceChatIcons.getPlayerStateManagerMethod.getReturnType();
            VoiceChatIcons.isPlayerDisconnectedMethod = playerStateManagerClass.getMethod("isPlayerDisconnected", UUID.class);
            VoiceChatIcons.isPlayerDisabledMethod = playerStateManagerClass.getMethod("isPlayerDisabled", UUID.class);
            VoiceChatIcons.getGroupMethod = playerStateManagerClass.getMethod("getGroup", UUID.class);
            VoiceChatIcons.getGroupIdMethod = playerStateManagerClass.getMethod("getGroupID", new Class[0]);
            // initConfigFields catches its own errors, so a missing config only switches off the
            // config check instead of disabling the whole class.
            VoiceChatIcons.initConfigFields();
            return true;
        }
        catch (Throwable e) {
            initFailed = true;
            return false;
        }
    }

    /**
     * Unwraps a config entry by calling its no-argument get method, and returns null for a null
     * entry. The Method is resolved from the first entry's class and reused for every later entry.
     */
    private static Object invokeGetter(Object optionalObject) throws ReflectiveOperationException {
        if (optionalObject == null) {
            return null;
        }
        if (optionalGetMethod == null) {
            optionalGetMethod = optionalObject.getClass().getMethod("get", new Class[0]);
        }
        return optionalGetMethod.invoke(optionalObject, new Object[0]);
    }

    /**
     * Returns the first matching icon in priority order: whispering, talking, disconnected, in a
     * group other than the local group id, disabled. Null means no icon. Example: a player in
     * group G while the local id is H gets groupIcon; with the same id G, the player falls through
     * to the disabled check.
     */
    public static @Nullable class_2960 getVoiceIcon(UUID playerUuid) {
        if (playerUuid == null || !VoiceChatIcons.initReflection()) {
            return null;
        }
        try {
            if (!stateLoaded) {
                VoiceChatIcons.loadState();
            }
            if (!stateReady) {
                return null;
            }
            Object cache = talkCache;
            Object stateManager = playerStateManager;
            // A null talk cache skips both talk checks, but the state-manager checks below still
            // run.
            if (cache != null && (Boolean)isWhisperingMethod.invoke(cache, playerUuid)) {
                return whisperingIcon;
            }
            if (cache != null && (Boolean)isTalkingMethod.invoke(cache, playerUuid)) {
                return talkingIcon;
            }
            if (stateManager == null) {
                return null;
            }
            if ((Boolean)isPlayerDisconnectedMethod.invoke(stateManager, playerUuid)) {
                return disconnectedIcon;
            }
            Object group = getGroupMethod.invoke(stateManager, playerUuid);
            // The comparison value comes from getGroupID, read once and cached until reset, so a
            // change to it is not seen before then. When that id is null, any player with a group
            // gets the group icon.
            if (group != null && !group.equals(VoiceChatIcons.getCachedGroupId(stateManager))) {
                return groupIcon;
            }
            if ((Boolean)isPlayerDisabledMethod.invoke(stateManager, playerUuid)) {
                return mutedIcon;
            }
            return null;
        }
        catch (Throwable e) {
            // Any reflective, null or cast failure here disables all further lookups permanently,
            // because reset leaves initFailed set.
            initFailed = true;
            return null;
        }
    }

    /**
     * stateLoaded is set first, so the early returns (icons hidden by config, no client,
     * connection missing or uninitialized) still count as loaded. stateReady then stays false and
     * lookups return null until reset.
     */
    private static void loadState() throws ReflectiveOperationException {
        stateLoaded = true;
        if (!VoiceChatIcons.shouldShowIcons()) {
            return;
        }
        // getClient and getPlayerStateManager are invoked with a null target, so they are called
        // as static methods.
        Object client = getClientMethod.invoke(null, new Object[0]);
        if (client == null) {
            return;
        }
        Object connection = getConnectionMethod.invoke(client, new Object[0]);
        if (connection == null || !((Boolean)isInitializedMethod.invoke(connection, new Object[0])).booleanValue()) {
            return;
        }
        talkCache = getTalkCacheMethod.invoke(client, new Object[0]);
        playerStateManager = getPlayerStateManagerMethod.invoke(null, new Object[0]);
        stateReady = true;
    }

    private static Object getCachedGroupId(Object stateManager) throws ReflectiveOperationException {
        if (!groupIdCached) {
            cachedGroupId = getGroupIdMethod.invoke(stateManager, new Object[0]);
            groupIdCached = true;
        }
        return cachedGroupId;
    }

    /**
     * Clears only the loaded state and the group id; the reflection handles and initFailed stay as
     * they are.
     */
    public static void reset() {
        stateLoaded = false;
        stateReady = false;
        talkCache = null;
        playerStateManager = null;
        groupIdCached = false;
        cachedGroupId = null;
    }

    /**
     * Returns true when the config field or the config object is unreachable. Returns false when
     * hideIcons unwraps to true; otherwise shows icons unless showNametagIcons unwraps to exactly
     * false, so a null value counts as "show".
     */
    private static boolean shouldShowIcons() throws ReflectiveOperationException {
        if (clientConfigField == null) {
            return true;
        }
        Object config = clientConfigField.get(null);
        if (config == null) {
            return true;
        }
        if (hideIconsField != null && Boolean.TRUE.equals(VoiceChatIcons.invokeGetter(hideIconsField.get(config)))) {
            return false;
        }
        return showNametagIconsField == null || !Boolean.FALSE.equals(VoiceChatIcons.invokeGetter(showNametagIconsField.get(config)));
    }

    private static void initConfigFields() {
        try {
            Class<?> configClientClass = Class.forName("de.maxhenkel.voicechat.VoicechatClient");
            clientConfigField = configClientClass.getField("CLIENT_CONFIG");
            Class<?> configClass = clientConfigField.getType();
            hideIconsField = configClass.getField("hideIcons");
            showNametagIconsField = configClass.getField("showNametagIcons");
            // optionalGetMethod comes from hideIcons' type, and invokeGetter reuses it for
            // showNametagIcons as well.
            optionalGetMethod = hideIconsField.getType().getMethod("get", new Class[0]);
        }
        catch (Throwable e) {
            // Only clientConfigField is cleared; the other fields may stay set, but
            // shouldShowIcons checks clientConfigField first and so never reads them.
            clientConfigField = null;
        }
    }
}
