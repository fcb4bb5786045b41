package app.hud;

/**
 * Clears the chat window (messages and the sent-message history) when it is switched on.
 */
public final class ClearChatModule extends Module implements Toggleable {

    public ClearChatModule() {
        super(new ModuleInfo("ClearChat", ModuleCategory.UTIL, "Очищает чат при включении."));
    }

    @Override
    public void onEnable() {
        net.minecraft.class_310.method_1551().field_1705.method_1743().method_1808(true);
    }
}
