/*
 * Hides the player's real name in displayed text while the module and its hide toggle are both on.
 * findEdits finds each occurrence of the username, and of the display name when it differs, then
 * drops overlapping spans. censor splices the replacement into the text at those spans. The
 * replacement is either a fixed name or the custom text, depending on the selector.
 */
package app.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class StreamerMode extends ToggleModule implements ClientAccess {

    private final SelectorWidget nickMode = new SelectorWidget().withDisplayName("Режим ника").setValueChained("Кастомный").setOptions("Кастомный", "Клиентский");

    private final TextSetting customNick = new TextSetting().withDisplayName("Кастомный ник").withDefaultValue("BelriVik");

    private final Toggle hideNick = new Toggle().withDisplayName("Скрыть ник").withToggled(true);

    public StreamerMode() {
        super(new ModuleInfo("StreamerMode", ModuleCategory.MOVEMENT, "Скрывает реальный ник на экране."));
        addSettings(this.hideNick, this.nickMode, this.customNick);
    }

    /**
     * Each search resumes after the previous match, so matches of one needle never overlap: aaaa
     * with needle aa gives spans 0-2 and 2-4. A null or empty needle adds nothing, which also
     * avoids an endless loop at index 0.
     */
    private static void addEdits(List<Edit> edits, String haystack, String needle, String replacement) {
        if (needle == null || needle.isEmpty()) {
            return;
        }
        int idx = haystack.indexOf(needle);
        while (idx >= 0) {
            edits.add(new Edit(idx, idx + needle.length(), replacement));
            idx = haystack.indexOf(needle, idx + needle.length());
        }
    }

    /**
     * Copies the text between spans and inserts the replacement for each span. This relies on
     * findEdits returning spans sorted by start and not overlapping.
     */
    public final String censor(String text) {
        if (!canReplaceNames() || text == null) {
            return text;
        }
        List<Edit> edits = findEdits(text);
        if (edits.isEmpty()) {
            return text;
        }
        StringBuilder result = new StringBuilder(text.length());
        int copyFrom = 0;
        Iterator<Edit> it = edits.iterator();
        while (it.hasNext()) {
            Edit e = it.next();
            result.append(text, copyFrom, e.start()).append(e.replacement());
            copyFrom = e.end();
        }
        return result.append(text, copyFrom, text.length()).toString();
    }

    public final boolean isHidingNames() {
        return this.isEnabled() && this.hideNick.isToggled();
    }

    public final boolean canReplaceNames() {
        return this.isEnabled() && client.field_1724 != null && this.hideNick.isToggled();
    }

    public final boolean isCompactMode() {
        return false;
    }

    public final List<Edit> findEdits(String text) {
        if (!canReplaceNames() || text == null || text.isEmpty()) {
            return List.of();
        }
        List<Edit> edits = new ArrayList<>(2);
        if (this.hideNick.isToggled()) {
            String replacement = this.getReplacementName();
            String real = client.field_1724.method_5820();
            addEdits(edits, text, real, replacement);
            // The display name is re-read only when the username reference differs from the cached
            // one. Otherwise the cached display name is reused.
            if (real != this.lastUsername) {
                this.lastUsername = real;
                this.lastDisplayName = client.field_1724.method_5477().getString();
            }
            if (!this.lastDisplayName.equals(real)) {
                addEdits(edits, text, this.lastDisplayName, replacement);
            }
        }
        if (edits.size() < 2) {
            return edits;
        }
        // List.sort is stable, so on equal starts the username edit, added first, is kept.
        // Example: with username Abc and display name AbcX, the text AbcX hi yields spans 0-3 and
        // 0-4. The second starts before maxEnd 3 and is dropped, which leaves the replacement
        // followed by X hi.
        edits.sort(Comparator.comparingInt(Edit::start));
        List<Edit> filtered = new ArrayList<>(edits.size());
        int maxEnd = 0;
        for (Edit e : edits) {
            if (e.start() < maxEnd) {
                continue;
            }
            filtered.add(e);
            maxEnd = e.end();
        }
        return filtered;
    }

    public final String getReplacementName() {
        return this.nickMode.isSelected("Клиентский") ? "BelriVik" : this.customNick.getText();
    }

    private String lastDisplayName;
    private String lastUsername;

    public record Edit(int start, int end, String replacement) {
    }
}
