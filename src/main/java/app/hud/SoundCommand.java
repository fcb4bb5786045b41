/*
 * Handles the .sounds chat command: with no argument or an unrecognized one it lists loaded user
 * sounds and rejected files, "reload" asks UserSounds to rescan the folder, and "folder" hands the
 * sounds directory to class_156.method_668().method_60932.
 */
package app.hud;

import java.util.List;

import net.minecraft.class_156;

/** .sounds — список своих звуков, перечитывание и открытие папки. */
public final class SoundCommand extends Command implements ClientAccess {

    public SoundCommand() {
        super(new CommandInfo(".sounds [reload|folder] — свои звуки для HitSound и KillSound", "sounds"));
    }

    /** Выводит список загруженных звуков и неудачные файлы. */
    private void listSounds() {
        List<String> names = UserSounds.getLoadedNames();
        List<String> errors = UserSounds.getLoadErrors();
        // When both lists are empty, only the setup hint is printed.
        if (names.isEmpty() && errors.isEmpty()) {
            Chat.sendMessage("Своих звуков нет. Положите WAV или OGG до 3 секунд и 1 МБ в BelriVik/sounds, затем .sounds reload");
            return;
        }
        if (!names.isEmpty()) {
            Chat.sendMessage("Прочитано (" + names.size() + "): " + String.join(", ", names));
        }
        for (String err : errors) {
            Chat.sendMessage("Отклонён " + err);
        }
    }

    @Override
    public void execute(String[] args) {
        // An empty argument list gives an empty action, which falls to the default branch and
        // lists sounds; only the first argument is read, lowercased.
        String action = args.length == 0 ? "" : args[0].toLowerCase();
        switch (action) {
            case "reload", "обновить" -> {
                // This only requests a rescan, so the reply does not list sounds.
                UserSounds.scheduleScan();
                Chat.sendMessage("Папка звуков перечитывается, список обновится через мгновение");
            }
            case "folder", "папка" -> {
                class_156.method_668().method_60932(UserSounds.getSoundsDir());
                Chat.sendMessage("Папка звуков открыта, требования — в файле КАК-ДОБАВИТЬ.txt");
            }
            default -> listSounds();
        }
    }
}
