package app.hud;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;

/** BetterChat: the chat HUD mixins and ChatHistory read its settings. */
public final class ChatModule extends Module {
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    private static final ArrayDeque<String> sent = new ArrayDeque<>();

    private final BooleanSetting showTime = new BooleanSetting().withDisplayName("Время сообщений").withEnabled2(true);
    private final BooleanSetting textShadow = new BooleanSetting().withDisplayName("Тень текста").withEnabled2(true);
    private final BooleanSetting smoothAppear = new BooleanSetting().withDisplayName("Плавное появление").withEnabled2(true);
    private final BooleanSetting endlessChat = new BooleanSetting().withDisplayName("Бесконечный чат").withEnabled2(true);
    private final BooleanSetting antiSpam = new BooleanSetting().withDisplayName("Фильтр повторов").withEnabled2(true);
    private final BooleanSetting copyOnClick = new BooleanSetting().withDisplayName("Копировать строку").withEnabled2(true);
    private final SelectorWidget copyButton = new SelectorWidget() {
        @Override public boolean isEnabled() { return copyOnClick.isEnabled2(); }
    }.withDisplayName("Кнопка копирования").setValueChained("ПКМ").setOptions("ПКМ", "СКМ");
    private final BooleanSetting history = new BooleanSetting().withDisplayName("История чата").withEnabled2(true);
    private final FloatSetting historySize = new FloatSetting() {
        @Override public boolean isEnabled() { return history.isEnabled2(); }
    }.withDisplayName("Строк истории").withPivotX(100.0F).withScaleX(10.0F).withPivotY(1000.0F).withScaleY(10.0F);

    public ChatModule() {
        super(new ModuleInfo("BetterChat", Category.UTIL, "Бесконечный чат, время сообщений, история и фильтр сообщений."));
        addSettings(showTime, textShadow, smoothAppear, endlessChat, antiSpam, copyOnClick, copyButton, history, historySize);
    }

    /** Keeps the last 100 non-blank lines the player sent. */
    public static void remember(String line) {
        if (sent.size() >= 100) sent.removeFirst();
        sent.addLast(line);
    }

    /** The custom chat drawing is needed only for the time column or the appear animation. */
    public boolean hasVisualEffects() { return showTime.isEnabled2() || smoothAppear.isEnabled2(); }
    public boolean isShowTime() { return showTime.isEnabled2(); }
    public String getTimePlaceholder() { return "00:00"; }
    public String formatTime(long millis) { return timeFormat.format(LocalTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())); }
    public boolean isTextShadow() { return textShadow.isEnabled2(); }
    public boolean isEndlessChat() { return endlessChat.isEnabled2(); }
    public boolean isAntiSpam() { return antiSpam.isEnabled2(); }
    public boolean isSmoothAppear() { return smoothAppear.isEnabled2(); }
    public boolean isCopyOnClick() { return copyOnClick.isEnabled2(); }
    public boolean isCopyButtonPressed(int button) { return button == (copyButton.isSelected("СКМ") ? 2 : 1); }
    public boolean isHistory() { return history.isEnabled2(); }
    public int getHistorySize() { return (int) historySize.getPivotX(); }
}
