/*
 * Takes a screenshot on request, optionally playing a shutter sound first. The capture is handed
 * to ScreenshotUtils along with three output choices read from the module's settings.
 */
package app.hud;

public final class ScreenshotModule extends Module implements ClientAccess {

    private final BooleanSetting copyToClipboard = new BooleanSetting()
            .withDisplayName("Копировать в буфер")
            .withToggled(true);
    private final BooleanSetting sendToChat;
    private final BooleanSetting openImmediately;
    private final BooleanSetting playSound;
    private final FloatSetting volume;
    private final ActionSetting openFolderButton;

    public ScreenshotModule() {
        super(new ModuleInfo("Screenshots", ModuleCategory.UTIL, "Снимок в буфер обмена, ссылка на файл и папку в чате."));
        sendToChat = new BooleanSetting().withDisplayName("Сообщение в чат").withToggled(true);
        openImmediately = new BooleanSetting().withDisplayName("Открывать сразу").withToggled(false);
        playSound = new BooleanSetting().withDisplayName("Звук затвора").withToggled(true);
        // Volume stays on a 0 to 100 scale in steps of 5 and is passed unchanged to
        // MagicVisualSounds.play.
        volume = new FloatSetting().withDisplayName("Громкость").withValue(60f).withMin(0f).withMax(100f).withStep(5f);
        // This button calls ScreenshotUtils directly and does not depend on any of the toggles.
        openFolderButton = new ActionSetting("Открыть папку", ScreenshotUtils::openScreenshotsFolder);
        this.addSettings(copyToClipboard, sendToChat, openImmediately, playSound, volume, openFolderButton);
    }

    public void takeScreenshot() {
        // The sound is requested before the capture call.
        if (playSound.isToggled()) {
            MagicVisualSounds.play("screenshot", volume.getValue());
        }
        // The toggles are passed by position as clipboard, chat message and open immediately;
        // reordering them here would swap their effects.
        ScreenshotUtils.takeScreenshot(copyToClipboard.isToggled(), sendToChat.isToggled(), openImmediately.isToggled());
    }
}
