/*
 * Sends a stored phrase to the server when its key is pressed. Each bind is held as three settings
 * (key number, phrase, remove action), and all binds are mirrored into one disabled text setting.
 * getSettings is the sync point: it rebuilds the binds when that text changed, applies an add or
 * remove flagged by the buttons, and saves again when a key or phrase was edited. Key presses also
 * sync first, then send the first bind whose key matches.
 */
package app.hud;

import BelriVik.Mixins.Access.IClientPlayNetworkHandlerMixin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ChatBinds extends Module implements KeyListener {

	/**
	 * The add button only sets this flag; the bind itself is created on the next getSettings call.
	 */
	private boolean addRequested;

	/**
	 * Holds the bind snapshot that hasChanged compares against, together with lastSize.
	 */
	private int stateHash;
	
    private final ActionSetting addButton = new ActionSetting("+ Добавить бинд", this::onAddClicked);
    
    /**
     * Holds the serialized form of every bind. syncFromSetting treats it as the source and
     * saveBinds rewrites it.
     */
    private final TextSetting dataSetting = new TextSetting().withDisplayName("chatbinds_data").setText("").withEnabled(false);
    
    private final List<BindEntry> bindEntries = new ArrayList<>();
    
    /**
     * Set by a bind's remove action and consumed, at most once, by removeSelectedBind.
     */
    private BindEntry pendingRemoval;
    
    /**
     * Holds the text last parsed or written. It starts as null, so the first sync parses even an
     * empty data text.
     */
    private String lastSerialized;
    
    /**
     * Starting at -1 makes the first hasChanged return true: with no binds the sum is 0 and
     * matches stateHash, but size 0 differs from -1, so binds are saved once.
     */
    private int lastSize = -1;
	
    private void processAddRequest() {
        if (!addRequested) return;

        addRequested = false;

        // A new bind starts as key 0 with an empty phrase, saved as "0:", which parses back the
        // same way.
        addBind(0, "");
        saveBinds();
    }

    private void onAddClicked() {
        addRequested = true;
    }
    
    @Override 
    public final List<Setting> getSettings() {
    	// The sync runs first, so the add and remove below act on the list rebuilt from the
    	// current data text.
    	syncFromSetting();
    	processAddRequest(); 
    	removeSelectedBind(); 
    	// Edits to an existing key or phrase change only their settings, so the snapshot
    	// comparison is what saves them.
    	if (hasChanged()) saveBinds();
    	return super.getSettings(); 
    }
        
    public ChatBinds() {
        super(new ModuleInfo("Binds", ModuleCategory.UTIL, "Нажмите «+ Добавить бинд», затем впишите фразу и выберите клавишу."));
        addSettings(dataSetting, addButton);
    }

    @Override
    public final void onKeyInput(KeyEvent keyInput) {
        // Acts only when getAction() is 1 and field_1755 is null.
        if (keyInput.getAction() != 1) {
            return;
        }

        if (class_310.method_1551().field_1755 != null) {
            return;
        }

        // Syncing first makes a press use binds restored from a changed data text.
        syncFromSetting();
        int keyCode = keyInput.getKey();

        // Binds are checked in list order; when several share a key, only the first fires.
        for (BindEntry entry : bindEntries) {
            if (keyCode == entry.keySetting.getIntValue()) {
            	sendChatInput(entry.textSetting.getText());
                break;
            }
        }
    }

    private void sendChatInput(String text) {
        // Null or blank phrases send nothing, and so does a missing network handler.
        if (text == null || text.isBlank()) {
            return;
        }

        class_634 networkHandler = class_310.method_1551().method_1562();
        if (networkHandler == null) {
            return;
        }

        String trimmed = text.trim();
        if (trimmed.startsWith("/")) { 
            // For example "  / home " becomes "home". A lone "/" leaves a blank command, which is
            // dropped.
            String command = trimmed.substring(1).trim();
            if (command.isBlank()) {
                return;
            }
            networkHandler.method_45730(command);
        } else {
        	((IClientPlayNetworkHandlerMixin) networkHandler).sendMessageToServer(trimmed);
        }
    }
	
    private void syncFromSetting() {
        String data = dataSetting.getText();
        if (data == null) data = "";
        if (data.equals(lastSerialized)) return; 

        // Drops every per-bind setting and keeps only the data text and the add button, which are
        // added first in the constructor.
        super.getSettings().removeIf(s -> s != dataSetting && s != addButton);
        bindEntries.clear();

        if (!data.isBlank()) {
            for (String part : data.split(";")) {
                int separator = part.indexOf(':');
                // Parts without ':' or with nothing before it, such as "" or ":x", are skipped.
                if (separator <= 0) continue;
                // NumberFormatException and Base64 decode errors are both
                // IllegalArgumentException, so a bad entry is skipped alone. For example "abc:" is
                // skipped and "65:" gives key 65 with an empty phrase.
                try {
                    int keyCode = Integer.parseInt(part.substring(0, separator));
                    String message = new String(Base64.getUrlDecoder().decode(part.substring(separator + 1)), StandardCharsets.UTF_8);
                    addBind(keyCode, message);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // The raw text is recorded, so entries skipped here vanish only when saveBinds next
        // rewrites the text.
        lastSerialized = data;
    }
    
    private boolean hasChanged() {
        int hash = 0;
        for (BindEntry e : bindEntries) {
            String text = e.textSetting.getText() == null ? "" : e.textSetting.getText();
            // Sums each text hash times 31 plus its key, with int overflow wrapping. For example,
            // one bind with an empty phrase and key 65 gives 65.
            hash += text.hashCode() * 31 + e.keySetting.getIntValue();
        }
        if (hash == stateHash && bindEntries.size() == lastSize) return false;
        stateHash = hash;
        lastSize = bindEntries.size();
        return true;
    }
    
    private void removeSelectedBind() {
        BindEntry entry = pendingRemoval;
        // The field is cleared before the checks, so each press is handled once. A stale entry not
        // in the list is ignored, since remove matches by identity.
        pendingRemoval = null;

        if (entry == null) return;
        if (!bindEntries.remove(entry)) return;

        super.getSettings().remove(entry.keySetting);
        super.getSettings().remove(entry.textSetting);
        super.getSettings().remove(entry.removeButton);

        saveBinds();
    }
	
    // Stored as "key:base64(text)" entries separated by ';'
    private void saveBinds() {
        // URL-safe Base64 contains neither ';' nor ':', so a phrase holding either cannot break
        // the format.
        StringBuilder serialized = new StringBuilder();

        for (BindEntry entry : bindEntries) {
            if (serialized.length() > 0) {
                serialized.append(';');
            }

            String text = entry.textSetting.getText() == null ? "" : entry.textSetting.getText();
            serialized.append(entry.keySetting.getIntValue())
                    .append(':')
                    .append(Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        }

        // Setting lastSerialized before the text means the next sync finds them equal and does not
        // rebuild the list.
        lastSerialized = serialized.toString();
        dataSetting.setText(lastSerialized);
    }

    private void addBind(int keyCode, String message) {
        // Ordinal is the 1-based position at creation and numbers the three labels.
        int ordinal = bindEntries.size() + 1;

        IntSetting keySetting = new IntSetting()
                .withDisplayName("Клавиша бинда " + ordinal)
                .withIntValue(keyCode);

        TextSetting textSetting = new TextSetting()
                .withDisplayName("Фраза бинда " + ordinal)
                .setText(message);

        BindEntry entry = new BindEntry(keySetting, textSetting);
        
        // The action only records the entry; the removal happens on the next getSettings call.
        ActionSetting removeButton = new ActionSetting("Удалить бинд " + ordinal, () -> pendingRemoval = entry);
        // Assigned after construction because the lambda needs the entry to exist first.
        entry.removeButton = removeButton;

        bindEntries.add(entry);

        addSettings(keySetting, textSetting, removeButton);
    }
	
    /**
     * Groups one bind's three settings so removeSelectedBind can take all of them out together.
     */
    private static final class BindEntry {
        private final IntSetting keySetting;
        private final TextSetting textSetting;
        private ActionSetting removeButton; 

        private BindEntry(IntSetting keySetting, TextSetting textSetting) {
            this.keySetting = keySetting;
            this.textSetting = textSetting;
        }
    }
}
