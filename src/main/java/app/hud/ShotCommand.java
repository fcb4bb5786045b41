package app.hud;

/**
 * Команда для работы со снимками экрана.
 *
 * <ul>
 * <li><b>.shot</b> — открывает последний снимок.
 * <li><b>.shot copy</b> (или «буфер») — копирует последний снимок в буфер обмена.
 * <li><b>.shot folder</b> (или «папка») — открывает папку со снимками.
 * </ul>
 */
public final class ShotCommand extends Command implements KeyListener {

    public ShotCommand() {
        super(new CommandInfo(".shot [copy|folder] — открыть последний снимок, скопировать его или открыть папку", "shot"));
    }

    @Override
    public final void execute(String[] args) {
        // No argument gives an empty key, which falls to the default branch. Input is lowercased,
        // so the aliases match in any case.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        switch (sub) {
            case "буфер", "copy" -> {
                // A null result means the copy succeeded. Any other value is shown to the user as
                // the reason.
                String error = ScreenshotUtils.copyToClipboard(ScreenshotUtils.getLastScreenshot());
                Chat.sendMessage(error == null ? "Снимок в буфере обмена" : "В буфер не попал: " + error);
            }
            case "папка", "folder" -> ScreenshotUtils.openScreenshotsFolder();
            // Unknown subcommands also open the last snapshot.
            default -> ScreenshotUtils.openLastScreenshot();
        }
    }
}
