package app.hud;

public final class UidCommand extends Command implements TickListener {
   public UidCommand() {
      super(new CommandInfo(".uid [ник] — показывает локальный UID", "uid"));
   }

   @Override
   public final void execute(String[] args) {
      // With no argument, the player's own name is used. If the player is not in a world, name is
      // null and the usage hint is sent.
      String name = args.length > 0 ? args[0] : (mc.field_1724 == null ? null : mc.field_1724.method_5477().getString());
      if (name != null && !name.isBlank()) {
         // Without an argument, getUid is used; with an explicit name, getUidByName.
         String uid = args.length == 0 ? Client.core.getUidManager().getUid(name) : Client.core.getUidManager().getUidByName(name);
         ChatMessenger.sendMessage(uid == null ? "§eНик §f" + name + " §eещё не зарегистрирован локально." : "§bUID §f" + name + "§7: §b" + uid);
      } else {
         ChatMessenger.sendMessage("§cЗайдите в мир или укажите ник: .uid <ник>");
      }
   }
}
