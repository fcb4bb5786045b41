package app.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ToggleAllCommand extends Command {
   /**
    * Static, so the state survives between command instances. It is non-empty only between a
    * disable and the matching restore. It stores module names.
    */
   private static final java.util.List<String> toggledNames = new ArrayList<>();

   public ToggleAllCommand() {
      super(new CommandInfo(".all off — выключить всё, повторно — вернуть как было", "all"));
   }

   @Override
   public final void execute(String[] args) {
      String arg = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
      // "on" always restores. A bare or repeated "off" restores instead when an earlier disable is
      // still recorded.
      if (arg.startsWith("on")) {
         this.restore();
      } else if (arg.isEmpty() || arg.startsWith("off")) {
         if (toggledNames.isEmpty()) {
            this.disableAll();
         } else {
            this.restore();
         }
      } else {
         Chat.sendMessage("Использование: .all off — выключить всё, .all on или .all off ещё раз — вернуть");
      }
   }

   public static void reset() {
      toggledNames.clear();
   }

   private void restore() {
      if (toggledNames.isEmpty()) {
         Chat.sendMessage("Возвращать нечего: .all off ещё не выполнялась");
      } else {
         int count = 0;

         for (Module module : Client.instance.getModuleManager().getModules()) {
            // Any disabled module whose name was recorded is enabled, one module at a time.
            if (!module.isEnabled() && toggledNames.contains(module.getInfo().getName())) {
               module.setEnabledSilently(true);
               count++;
            }
         }

         toggledNames.clear();
         Chat.sendMessage("Возвращено функций: " + count);
      }
   }

   private void disableAll() {
      // Clearing first means a fresh disable never mixes in names from an older run.
      toggledNames.clear();
      int count = 0;

      for (Module module : Client.instance.getModuleManager().getModules()) {
         // The click GUI module is never turned off, so the menu stays reachable.
         if (module.isEnabled() && !(module instanceof ClickGuiModule)) {
            this.toggledNames.add(module.getInfo().getName());
            module.setEnabledSilently(false);
            count++;
         }
      }

      if (count == 0) {
         Chat.sendMessage("Включённых функций нет");
      } else {
         Chat.sendMessage("Выключено функций: " + count + ". Повторите .all off, чтобы вернуть");
      }
   }

   public static boolean isToggled(Module module) {
      // The empty check returns early, before scanning the list.
      return !module.isEnabled() && !toggledNames.isEmpty() && toggledNames.contains(module.getInfo().getName());
   }
}
