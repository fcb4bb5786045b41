/*
 * Chat command named discord that opens the community link through ExternalLinks and echoes the
 * invite into chat.
 */
package app.hud;

public final class DiscordCommand extends Command {
    public DiscordCommand() {
        super(new CommandInfo(".discord \u2014 \u0441\u043e\u043e\u0431\u0449\u0435\u0441\u0442\u0432\u043e \u0432 Discord", "discord"));
    }

    @Override
    public final void execute(String[] ctx) {
        ExternalLinks.openDiscord();
        Chat.sendMessage("Discord: dsc.gg/example");
    }
}
