package app.hud;

public final class TelegramCommand extends Command {
    public TelegramCommand() {
        super(new ShaderSource(".tg — канал новостей в Telegram", "tg"));
    }

    /**
     * args is ignored; the command takes no parameters.
     */
    @Override
    public final void execute(String[] args) {
        LinkOpener.openTelegram();
        ChatUtil.sendMessage("Telegram: t.me/example_channel");
    }
}
