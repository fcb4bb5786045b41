package app.hud;

public final class ScreenshotModule extends Module implements ClientAccess {

    private final BooleanSetting copyToClipboard = new BooleanSetting()
            .withDisplayName("Копировать в буфер")
            .withEnabled2(true);
    private final BooleanSetting sendToChat;
    private final BooleanSetting openImmediately;
    private final BooleanSetting playSound;
    private final FloatSetting volume;
    private final ActionSetting openFolderButton;

    public ScreenshotModule() {
        super(new ModuleInfo("Screenshots", Category.UTIL, "Снимок в буфер обмена, ссылка на файл и папку в чате."));
        sendToChat = new BooleanSetting().withDisplayName("Сообщение в чат").withEnabled2(true);
        openImmediately = new BooleanSetting().withDisplayName("Открывать сразу").withEnabled2(false);
        playSound = new BooleanSetting().withDisplayName("Звук затвора").withEnabled2(true);
        volume = new FloatSetting().withDisplayName("Громкость").withPivotX(60f).withScaleX(0f).withPivotY(100f).withScaleY(5f);
        openFolderButton = new ActionSetting("Открыть папку", ScreenshotUtils::openScreenshotsFolder);
        this.addSettings(copyToClipboard, sendToChat, openImmediately, playSound, volume, openFolderButton);
    }

    public void takeScreenshot() {
        if (playSound.isEnabled2()) {
            // Volume comes from the setting's pivot X (default 60). The sound plays before the
            // capture call, so it sounds even if capturing fails.
            MagicVisualSounds.play("screenshot", volume.getPivotX());
        }
        // The flags are positional (clipboard, chat, then open immediately), so swapping them
        // silently changes behaviour. All three may be off at once.
        ScreenshotUtils.takeScreenshot(copyToClipboard.isEnabled2(), sendToChat.isEnabled2(), openImmediately.isEnabled2());
    }
}
