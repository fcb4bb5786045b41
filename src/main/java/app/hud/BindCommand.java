package app.hud;

import java.util.List;
import java.util.Locale;

/** {@code .bind <модуль> <клавиша>} — ставит модулю клавишу; none/нет/- снимает её. */
public final class BindCommand extends Command {
    public BindCommand() {
        super(new CommandInfo(".bind <модуль> <клавиша>", "bind"));
    }

    @Override
    public void execute(String[] args) {
        if (args.length < 2) {
            Chat.sendMessage("§cИспользование: §7.bind <модуль> <клавиша>");
            return;
        }
        // Modules are found by name, ignoring case, as the config finds them.
        for (Module module : Client.instance.getModuleManager().getModules()) {
            if (module.getInfo().getName().equalsIgnoreCase(args[0])) {
                int key = KeyCodes.parseKey(args[1]);
                // parseKey gives 0 for an unknown name too: only the names for "no key" clear it.
                if (key == 0 && !List.of("none", "нет", "-").contains(args[1].toLowerCase(Locale.ROOT))) {
                    Chat.sendMessage("§cКлавиша §f" + args[1] + "§c неизвестна");
                    return;
                }
                module.setKey(key);
                // Saved at once, as .friend saves friends.json, so the bind survives a quick exit.
                Client.instance.getConfigManager().saveConfigNamed("default");
                Chat.sendMessage(key == 0 ? "§aБинд §f" + module.getInfo().getName() + "§a снят"
                        : "§f" + module.getInfo().getName() + "§a теперь на §f" + KeyCodes.keyName(key));
                return;
            }
        }
        Chat.sendMessage("§cМодуль §f" + args[0] + "§c не найден");
    }
}
