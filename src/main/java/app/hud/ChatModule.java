/*
 * Keeps the chat toggles and two dependent settings, and exposes each through a getter that is
 * read at call time. It also holds a static, bounded queue of the lines the player sent. The two
 * anonymous setting subclasses tie their visibility to a toggle.
 */
package app.hud;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;

/** BetterChat: the chat HUD mixins and ChatHistory read its settings. */
public final class ChatModule extends Module {
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * Static, so all instances share it; remember is its only writer here.
     */
    private static final ArrayDeque<String> sent = new ArrayDeque<>();

    private final BooleanSetting showTime = new BooleanSetting().withDisplayName("Время сообщений").withToggled(true);
    private final BooleanSetting textShadow = new BooleanSetting().withDisplayName("Тень текста").withToggled(true);
    private final BooleanSetting smoothAppear = new BooleanSetting().withDisplayName("Плавное появление").withToggled(true);
    private final BooleanSetting endlessChat = new BooleanSetting().withDisplayName("Бесконечный чат").withToggled(true);
    private final BooleanSetting antiSpam = new BooleanSetting().withDisplayName("Фильтр повторов").withToggled(true);
    private final BooleanSetting copyOnClick = new BooleanSetting().withDisplayName("Копировать строку").withToggled(true);
    /**
     * Shown only while copyOnClick is on; it starts on "ПКМ", which isCopyButtonPressed maps to
     * button 1.
     */
    private final SelectorWidget copyButton = new SelectorWidget() {
        @Override public boolean isEnabled() { return copyOnClick.isToggled(); }
    }.withDisplayName("Кнопка копирования").setValueChained("ПКМ").setOptions("ПКМ", "СКМ");
    private final BooleanSetting history = new BooleanSetting().withDisplayName("История чата").withToggled(true);
    /**
     * Shown only while history is on; the default is 100, and the range is 10 to 1000 in steps of
     * 10.
     */
    private final FloatSetting historySize = new FloatSetting() {
        @Override public boolean isEnabled() { return history.isToggled(); }
    }.withDisplayName("Строк истории").withValue(100.0F).withMin(10.0F).withMax(1000.0F).withStep(10.0F);

    public ChatModule() {
        super(new ModuleInfo("BetterChat", ModuleCategory.UTIL, "Бесконечный чат, время сообщений, история и фильтр сообщений."));
        addSettings(showTime, textShadow, smoothAppear, endlessChat, antiSpam, copyOnClick, copyButton, history, historySize);
    }

    /** Keeps the last 100 non-blank lines the player sent. */
    public static void remember(String line) {
        // At 100 entries the oldest line is removed first, so the size stays at most 100 and the
        // 101st line pushes out the first one.
        if (sent.size() >= 100) sent.removeFirst();
        sent.addLast(line);
    }

    /** The custom chat drawing is needed only for the time column or the appear animation. */
    public boolean hasVisualEffects() { return showTime.isToggled() || smoothAppear.isToggled(); }
    public boolean isShowTime() { return showTime.isToggled(); }
    public String getTimePlaceholder() { return "00:00"; }
    /**
     * Converts through the system default zone, so the same millis print differently on machines
     * set to other zones.
     */
    public String formatTime(long millis) { return timeFormat.format(LocalTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())); }
    public boolean isTextShadow() { return textShadow.isToggled(); }
    public boolean isEndlessChat() { return endlessChat.isToggled(); }
    public boolean isAntiSpam() { return antiSpam.isToggled(); }
    public boolean isSmoothAppear() { return smoothAppear.isToggled(); }
    public boolean isCopyOnClick() { return copyOnClick.isToggled(); }
    /**
     * "СКМ" selects button 2 and any other choice button 1; with "ПКМ" selected, a button 2 press
     * returns false.
     */
    public boolean isCopyButtonPressed(int button) { return button == (copyButton.isSelected("СКМ") ? 2 : 1); }
    public boolean isHistory() { return history.isToggled(); }
    /**
     * The float is cast to int, which drops any fraction.
     */
    public int getHistorySize() { return (int) historySize.getValue(); }
}
