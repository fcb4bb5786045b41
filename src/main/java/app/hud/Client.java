/*
 * Builds one of each manager, screen and helper, keeps them, and hands them out through getters;
 * the last-constructed instance is reachable statically. ModuleManager is built after the other
 * managers and the screens. ConfigManager comes last because it takes the module, widget and theme
 * managers as arguments. Every field except bodyPitch is final and set once.
 */
package app.hud;

import net.minecraft.class_437;

/**
 * The mod's hub: one instance, created by the entry point, holding every manager. The constructor
 * sets {@link #instance} first, because module constructors already reach for it, and builds the
 * managers before the modules and the config manager last.
 */
public final class Client {
    /**
     * Each new Client overwrites it; it stays null until the first one is built, which
     * ClickGuiScreen's module() checks for.
     */
    public static Client instance;

    private final EventBus eventManager;
    private final WidgetManager draggableManager;
    private final ToastManager notifyManager;
    private final ThemeManager themeManager;
    private final FriendList friendManager;
    private final SelectionList nickNameManager;
    private final Wardrobe wardrobeManager;
    private final UidRegistry uidManager;
    private final CommandDispatcher commandManager;
    /**
     * Built as a ClickGuiScreen but held as the base screen type.
     */
    private final class_437 gui;
    private final AccountsScreen altManagerScreen;
    private final GradientText gradientText;
    private final ModuleManager moduleManager;
    private final ConfigManager configManager;
    /**
     * Set by its initializer, which runs after the superclass constructor and before instance is
     * assigned.
     */
    private final FontRenderer fontRenderer = new FontRenderer();
    private float bodyPitch;

    public Client() {
        instance = this;
        this.eventManager = new EventBus();
        this.draggableManager = new WidgetManager();
        this.notifyManager = new ToastManager();
        this.themeManager = new ThemeManager();
        this.friendManager = new FriendList();
        this.nickNameManager = new SelectionList();
        this.wardrobeManager = new Wardrobe();
        this.uidManager = new UidRegistry();
        this.commandManager = new CommandDispatcher();
        this.gui = new ClickGuiScreen();
        this.altManagerScreen = new AccountsScreen();
        this.gradientText = new GradientText();
        this.moduleManager = new ModuleManager();
        // Receives the managers it reads already built, so it must stay after them.
        this.configManager = new ConfigManager(this.moduleManager, this.draggableManager, this.themeManager);
    }

    public EventBus getEventManager() {
        return this.eventManager;
    }

    public WidgetManager getDraggableManager() {
        return this.draggableManager;
    }

    public ToastManager getNotifyManager() {
        return this.notifyManager;
    }

    public ThemeManager getThemeManager() {
        return this.themeManager;
    }

    public FriendList getFriendManager() {
        return this.friendManager;
    }

    public SelectionList getNickNameManager() {
        return this.nickNameManager;
    }

    public Wardrobe getWardrobeManager() {
        return this.wardrobeManager;
    }

    public UidRegistry getUidManager() {
        return this.uidManager;
    }

    public CommandDispatcher getCommandManager() {
        return this.commandManager;
    }

    public class_437 getGui() {
        return this.gui;
    }

    public AccountsScreen getAltManagerScreen() {
        return this.altManagerScreen;
    }

    public GradientText getGradientText() {
        return this.gradientText;
    }

    public ModuleManager getModuleManager() {
        return this.moduleManager;
    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public FontRenderer getFontRenderer() {
        return this.fontRenderer;
    }

    public float getBodyPitch() {
        return this.bodyPitch;
    }
}
