/*
 * Prints a fixed list of the client's chat commands, one chat message per line, when the help
 * command runs.
 */
package app.hud;

/** Команда {@code .help} — минимальная шпаргалка по остальным командам. */
public final class HelpCommand extends Command {
    public HelpCommand() {
        super(new CommandInfo("Показывает доступные команды BelriVik", "help"));
    }

    @Override
    public void execute(String[] args) {
        // The arguments are never read, so any words typed after the command change nothing and
        // the same list is printed every time.
        Chat.sendMessage("BelriVik — команды");
        Chat.sendMessage(".help — показать эту справку");
        Chat.sendMessage(".gps <x> <y> <z> | off — метка и направление");
        Chat.sendMessage(".cfg save/load/delete/list <имя> — конфиги");
        Chat.sendMessage(".bind <модуль> <клавиша> — клавиша модуля");
        Chat.sendMessage(".friends add/remove/list <ник> — друзья (.friend и .fr тоже работают)");
        Chat.sendMessage(".wp add/del/list <имя> — метки");
        Chat.sendMessage(".prefix <символ> — сменить префикс команд");
        Chat.sendMessage(".uid — ваш локальный UID");
        Chat.sendMessage(".tg — канал новостей в Telegram");
        Chat.sendMessage(".discord — сообщество в Discord");
    }
}
