/*
 * Watches chat for teleport requests and, after a delay, sends the configured accept command.
 * handleChat finds the module through getInstance and passes the text to processMessage.
 * processMessage filters the message and stores one pending accept in pendingTarget,
 * pendingReason, acceptAt and pendingHandler. onTick sends the command once acceptAt has passed
 * and then clears those fields; onDisable clears them as well. Only one accept can be pending at a
 * time, and a new one is scheduled at most once per REQUEST_COOLDOWN_MS.
 */
package app.hud;

import java.lang.ref.WeakReference;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_634;
import net.minecraft.class_640;

@Environment(EnvType.CLIENT)
public final class AutoAccept extends ToggleModule implements Disableable, TickListener, ClientAccess{

    private final Toggle friendsOnly;
    /**
     * Delay in seconds. processMessage clamps negative values to 0 and converts to milliseconds,
     * so a value of 1.5 gives 1500.
     */
    private final FloatSetting delay;
    private final TextSetting acceptCommand;
    private final Toggle notifyChat;

    /**
     * The cooldown is measured from lastRequestTime, which is set only when an accept is
     * scheduled: a request at 10000 ms blocks further matches until 12000 ms.
     */
    private static final long REQUEST_COOLDOWN_MS = 2000L;
    private long lastRequestTime;

    // отложенное принятие телепортации
    private String pendingTarget;
    private String pendingReason;
    private long acceptAt;
    private static final int MAX_PENDING = 3;
    /**
     * Holds the value of client.method_1562() at scheduling time. onTick cancels the accept when
     * the current value is a different object, and the weak reference lets the old object be
     * collected.
     */
    private WeakReference<Object> pendingHandler = new WeakReference<>(null);

    /**
     * Trims the text and strips every leading slash, trimming again after each one, so " /
     * /tpaccept" becomes "tpaccept". Null text yields "", which makes processMessage return
     * without scheduling anything.
     */
    private String getAcceptCommand(){
        String value=acceptCommand.getText();
        if(value==null) return "";
        String command=value.trim();
        while(command.startsWith("/")) command=command.substring(1).trim();
        return command;
    }

    private static AutoAccept instance;

    /**
     * Передаёт сообщение чата в модуль, если он включён.
     */
    public static void handleChat(String text){
        AutoAccept module = getInstance();
        if(module != null && module.isEnabled()) module.processMessage(text);
    }

    /**
     * Проверяет сообщение и планирует accept при необходимости.
     */
    private void processMessage(String message){
        if(message==null||message.isBlank()) return;
        if(client.field_1724==null) return;
        long now=System.currentTimeMillis();
        // While an accept is pending, further requests are ignored, not queued.
        if(pendingTarget!=null) return;
        if(now-lastRequestTime<REQUEST_COOLDOWN_MS) return;
        String plain=stripFormatting(message);
        // The markers are lowercase, so the text is lowercased with Locale.ROOT before substring
        // matching.
        String lower=plain.toLowerCase(Locale.ROOT);
        if(!containsAny(lower, REQUEST_MARKERS)) return;
        // Notices about the player's own outgoing requests can contain a request marker such as
        // "tpaccept", so any sent marker vetoes the match.
        if(containsAny(lower, SENT_MARKERS)) return;
        String reason=extractPlayerName(plain);
        // An empty name is never a friend, so with friendsOnly on, messages without a recognised
        // name are dropped.
        if(friendsOnly.isToggled()&&!isFriend(reason)) return;
        String command=getAcceptCommand();
        if(command.isEmpty()) return;
        pendingTarget=command;
        pendingHandler=new WeakReference<>(client.method_1562());
        pendingReason=reason;
        acceptAt=now+(long)(Math.max(0.0f, delay.getValue())*1000.0f);
        lastRequestTime=now;
    }

    /**
     * Отправляет отложенную команду принятия, когда истекла задержка.
     */
    @Override
    public void onTick(TickEvent event){
        if(pendingTarget==null) return;
        if(client.field_1724==null||client.field_1724.field_3944==null){
            pendingTarget=null;
            return;
        }
        // This is an identity comparison. A different object, or a collected referent while
        // method_1562() now returns something non-null, cancels the accept.
        if(client.method_1562()!=pendingHandler.get()){
            pendingTarget=null;
            pendingReason=null;
            return;
        }
        if(System.currentTimeMillis()<acceptAt) return;
        // The fields are cleared before sending, so each scheduled command goes out at most once.
        String command=pendingTarget;
        String reason=pendingReason;
        pendingTarget=null;
        pendingReason=null;
        client.field_1724.field_3944.method_45730(command);
        if(notifyChat.isToggled())
            Chat.sendMessage((reason==null||reason.isEmpty())?"AutoAccept: телепортация принята":("AutoAccept: телепортация принята - "+reason));
    }

    /**
     * Returns the cached module if there is one; otherwise asks the module manager. It returns
     * null without caching when Client.instance or its manager is missing, so later calls retry
     * the lookup.
     */
    private static AutoAccept getInstance(){
        AutoAccept cached=instance;
        if(cached!=null) return cached;
        if(Client.instance == null || Client.instance.getModuleManager() == null) return null;
        cached=Client.instance.getModuleManager().getModule(AutoAccept.class);
        instance=cached;
        return cached;
    }


    /** Плоский текст сообщения без форматирования. */
    private static String stripFormatting(String message){
        // Drops each '§' together with the character after it, so "§aSteve" becomes "Steve". Text
        // without '§' is returned unchanged.
        if(message.indexOf('§')<0) return message;
        StringBuilder sb=new StringBuilder(message.length());
        for(int i=0;i<message.length();i++){
            char c=message.charAt(i);
            if(c=='§'){
                i++;
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Lowercase substrings searched for in the lowercased message; any hit marks the message as a
     * teleport request.
     */
    private static final String[] REQUEST_MARKERS={
        // формат /tpa
        "tpaccept",
        "хочет телепортироваться",
        "просит телепортироваться",
        "запрашивает телепортацию",
        "запрос на телепортацию",
        "запрос телепортации",
        // формат /call
        "телепортироваться к вам",
        "телепортировать вас",
        "хочет к вам",
        "зовёт вас", "зовет вас",
        "звонит вам",
        // английский
        "has requested to teleport to you",
        "has requested that you teleport",
        "wants to teleport to you",
        "is requesting to teleport"
        };

    /**
     * Phrases from the player's own outgoing requests. They are checked after REQUEST_MARKERS and
     * override them.
     */
    private static final String[] SENT_MARKERS={
        // наши собственные исходящие запросы/уведомления
        "вы отправили",
        "вы попросили",
        "вы запросили",
        "запрос отправлен",
        "отправлен запрос",
        "отправлен игроку",
        "ожидайте ответа",
        "request sent"
        };

    /** true, если текст содержит хотя бы один из маркеров. */
    private static boolean containsAny(String text,String[] markers){
        for(String m:markers) if(text.contains(m)) return true;
        return false;
    }

    /** true, если имя есть в списке друзей. */
    private boolean isFriend(String playerName){
        if(playerName==null||playerName.isEmpty()) return false;
        FriendList fm = Client.instance == null ? null : Client.instance.getFriendManager();
        return fm != null && fm.containsName(playerName);
    }

    /**
     * Достаёт из сообщения лучший кандидат на имя игрока:
     * сначала совпадение со списком друзей, затем игрок онлайн.
     * Пустая строка, если имени в сообщении нет.
     */
    private String extractPlayerName(String message){
        // Tests runs of ASCII letters, digits and underscores from left to right, skipping runs
        // shorter than 3 or longer than MAX_NAME_LENGTH and the player's own name. For each run, a
        // friend match is checked first, then a method_2874 entry whose method_2966() name is
        // returned. The first qualifying run in the text wins, not the first friend overall.
        class_634 network=client.field_1724==null?null:client.field_1724.field_3944;
        String selfName=client.field_1724==null?"":client.field_1724.method_7334().name();
        FriendList fm = Client.instance == null ? null : Client.instance.getFriendManager();
        int i=0;
        int len=message.length();
        while(i<len){
            char c=message.charAt(i);
            if(!isNameChar(c)){
                i++;
                continue;
            }
            int start=i;
            while(i<len&&isNameChar(message.charAt(i))) i++;
            int wordLen=i-start;
            if(wordLen<3||wordLen>MAX_NAME_LENGTH) continue; // вне допустимого диапазона длины имени
            String candidate=message.substring(start, i);
            if(candidate.equalsIgnoreCase(selfName)) continue; // себя не принимаем
            if(fm != null && fm.containsName(candidate)) return candidate;
            if(network==null) continue;
            class_640 entry=network.method_2874(candidate);
            if(entry!=null&&entry.method_2966()!=null) return entry.method_2966().name();
        }
        return "";
    }

    /**
     * Only ASCII characters count, so Cyrillic letters act as separators.
     */
    private static boolean isNameChar(char c){
        return c>='a'&&c<='z'||c>='A'&&c<='Z'||c>='0'&&c<='9'||c=='_';
    }

    private static final int MAX_NAME_LENGTH = 16;

    /**
     * Cancels any pending accept and resets the cooldown, so the first request after re-enabling
     * is not blocked.
     */
    @Override
    public void onDisable(){
        pendingTarget=null;
        pendingReason=null;
        lastRequestTime=0L;
    }

    public AutoAccept(){
        super(new ModuleInfo("AutoAccept", ModuleCategory.UTIL, "Сам принимает запросы телепортации: /tpa и /call подтверждаются командой /tpaccept."));
        friendsOnly=new Toggle().withDisplayName("Только от друзей").withToggled(false);
        delay=new FloatSetting().withDisplayName("Задержка, сек")
                .withValue(1.0f).withMin(0.0f).withMax(10.0f).withStep(0.5f);
        acceptCommand=new TextSetting().withDisplayName("Команда принятия").withCommand("tpaccept");
        notifyChat=new Toggle().withDisplayName("Сообщать в чат").withToggled(true);
        addSettings(friendsOnly, delay, acceptCommand, notifyChat);
    }
}
