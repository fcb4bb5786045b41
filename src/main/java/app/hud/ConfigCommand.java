/*
 * Handles the ".cfg" chat command. The first argument picks the subcommand: list and dir run
 * without a name. Save, load and delete need a second argument and hand it to the config manager,
 * and each outcome is reported through Chat.sendMessage.
 */
package app.hud;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ConfigCommand extends Command {
   public ConfigCommand() {
      super(new CommandInfo(".cfg save <name> | .cfg load <name> | .cfg delete <name> | .cfg list | .cfg dir", "cfg"));
   }

   @Override
   public final void execute(String[] args) {
      // With no arguments only a usage line is printed and nothing else runs.
      if (args.length == 0) {
         Chat.sendMessage("§cИспользование: .cfg save/load/delete/list/dir");
      } else {
         // Lower-casing the subcommand lets ".cfg LIST" behave like ".cfg list"; the name in
         // args[1] keeps its case.
         String sub = args[0].toLowerCase();
         if (sub.equals("list")) {
            List<String> list = Client.instance.getConfigManager().listConfigs();
            if (list.isEmpty()) {
               Chat.sendMessage("§eКонфигов не найдено");
            } else {
               Chat.sendMessage("§aДоступные конфиги:");

               for (String name : list) {
                  Chat.sendMessage("§7- §f" + name);
               }
            }
         } else if (sub.equals("dir")) {
            // Opens the configs folder in the system file browser
            class_156.method_668()
               .method_673(class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("configs").toUri());
            // Uses the same "BelriVik" root folder as the FPS snapshot file.
            Chat.sendMessage("§aОткрыта папка с конфигами");
         } else if (args.length < 2) {
            // list and dir are tested before this length check, so a missing name only matters for
            // the other words; ".cfg foo" with no name gets this message, not the unknown-command
            // one.
            Chat.sendMessage("§cУкажите имя конфига!");
         } else {
            // Only args[1] is used as the name; any further arguments are ignored.
            String name = args[1];
            switch (sub) {
               case "save":
                  // The three result values each get their own message; any other value falls to
                  // the empty default and prints nothing.
                  switch (Client.instance.getConfigManager().saveConfigNamed(name)) {
                     case SAVED:
                        Chat.sendMessage("§aКонфиг §f" + name + "§a сохранён");
                        break;
                     case FAILED:
                        Chat.sendMessage("§cНе удалось записать конфиг §f" + name + "§c: файл занят или диск недоступен");
                        break;
                     case RESERVED_NAME:
                        Chat.sendMessage("§cИмя §f" + name + "§c занято служебным файлом клиента");
                        break;
                     default:
                        break;
                  }
                  break;
               case "load":
                  // Any false from loadConfig is reported as "not found", whatever the cause.
                  if (Client.instance.getConfigManager().loadConfig(name)) {
                     Chat.sendMessage("§aКонфиг §f" + name + "§a загружен");
                  } else {
                     Chat.sendMessage("§cКонфиг §f" + name + "§c не найден");
                  }
                  break;
               case "delete":
                  if (Client.instance.getConfigManager().deleteConfig(name)) {
                     Chat.sendMessage("§aКонфиг §f" + name + "§a удалён");
                  } else {
                     Chat.sendMessage("§cНе удалось удалить конфиг §f" + name);
                  }
                  break;
               // Reached only when a name is present but the word is not save, load or delete, for
               // example ".cfg foo bar".
               default:
                  Chat.sendMessage("§cНеизвестная команда. Используй: save/load/delete/list/dir");
            }
         }
      }
   }
}
