package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * {@code .prefix <символ>} — показывает или меняет префикс команд.
 */
@Environment(EnvType.CLIENT)
public final class PrefixCommand extends Command {

    /** Создаёт команду {@code .prefix} с подсказкой использования. */
    public PrefixCommand() {
        super(new CommandInfo(".prefix <символ>", "prefix"));
    }

    /**
     * Без аргументов показывает текущий префикс; иначе проверяет корректность
     * входа (один допустимый символ), обновляет префикс в менеджере команд и
     * подтверждает смену.
     *
     * @param args аргументы; первый — новый префикс
     */
    @Override
    public void execute(String[] args) {
        // An empty first argument is treated like no argument and only shows the current prefix.
        if (args.length == 0 || args[0].isEmpty()) {
            Chat.sendMessage("Префикс команд: §f" + Client.instance.getCommandManager().getPrefix() + "§7. Сменить - §f" + ".prefix <символ>");
            return;
        }

        // The length check runs first, so charAt is only evaluated on a one-character argument.
        // Strings longer than one character are rejected here.
        if (args[0].length() != 1 || !CommandDispatcher.isValidPrefix(args[0].charAt(0))) {
            Chat.sendMessage("§cПрефикс - один знак, не буква, не цифра и не /, например §f" + "!");
            return;
        }

        char prefix = args[0].charAt(0);
        // The prefix is stored before the confirmation, so the message matches what the manager
        // now holds.
        Client.instance.getCommandManager().setPrefix(prefix);
        Chat.sendMessage("Префикс команд теперь §f" + prefix);
    }
}
