/*
 * A chat command that reports the locally stored UID for a name, taken from the first argument or
 * else from the current player.
 */
package app.hud;

public final class UidCommand extends Command implements ClientAccess {
   public UidCommand() {
      super(new CommandInfo(".uid [ник] — показывает локальный UID", "uid"));
   }

   @Override
   public final void execute(String[] args) {
      // With no argument and no player, name is null and the usage hint is sent.
      String name = args.length > 0 ? args[0] : (client.field_1724 == null ? null : client.field_1724.method_5477().getString());
      // Blank names are rejected along with null ones.
      if (name != null && !name.isBlank()) {
         // Without an argument, the UID is created if missing; with an explicit name, only looked up.
         String uid = args.length == 0 ? Client.instance.getUidManager().getOrCreateUid(name) : Client.instance.getUidManager().findUid(name);
         // A null UID means the name was not found.
         Chat.sendMessage(uid == null ? "§eНик §f" + name + " §eещё не зарегистрирован локально." : "§bUID §f" + name + "§7: §b" + uid);
      } else {
         Chat.sendMessage("§cЗайдите в мир или укажите ник: .uid <ник>");
      }
   }
}
