/*
 * A chat command that stores, removes or reports the saved password for the server key returned by
 * AutoRegLogin.getServerKey. The first argument picks the action, matched case-insensitively. Any
 * other input is taken as the password itself.
 */
package app.hud;

import java.util.Locale;

public final class PasswordCommand extends Command implements ClientAccess {

   @Override
   public final void execute(String[] args) {
      // Nothing is done, and nothing is printed, while client.field_1724 is null.
      if (client.field_1724 == null) return;

      String key = AutoRegLogin.getServerKey();
      // With no arguments the action is the empty string, which falls into the status case.
      String action = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
      switch (action) {
         case "clear", "del", "remove" -> Chat.sendMessage(
               AutoRegLogin.removePassword(key)
                     ? "Пароль для " + key + " удалён"
                     : "Пароля для " + key + " и не было");
         case "status", "" -> {
            String cur = AutoRegLogin.getPassword(key);
            // Only the password's length is reported. A blank stored value counts as not set.
            Chat.sendMessage(cur == null || cur.isBlank()
                  ? "Пароль для " + key + " не задан"
                  : "Пароль для " + key + " задан, длина " + cur.length());
            Chat.sendMessage("Всего серверов с паролем: " + AutoRegLogin.getPasswordCount());
         }
         default -> {
            // All arguments are joined, including the first, so a multi-word password keeps its
            // spaces. For example, "my pass" is stored whole. A first word of clear, del, remove
            // or status always selects that action instead.
            String password = String.join(" ", args).trim();
            AutoRegLogin.setPassword(key, password);
            Chat.sendMessage("Пароль для " + key + " сохранён");
            Chat.sendMessage("Он лежит открытым текстом в BelriVik/autoreg.json — папку клиента не отдавать");
         }
      }
   }

   public PasswordCommand() {
      super(new CommandInfo(".autoreg <пароль> | .autoreg clear | .autoreg status", "autoreg"));
   }
}
