/*
 * Registers the chat command "tg", which opens the Telegram news channel and prints its address in
 * chat.
 */
package app.hud;

public final class TelegramCommand extends Command {
    public TelegramCommand() {
        super(new CommandInfo(".tg — канал новостей в Telegram", "tg"));
    }

    @Override
    public final void execute(String[] args) {
        ExternalLinks.openTelegram();
        Chat.sendMessage("Telegram: t.me/example_channel");
    }
}
