/*
 * Setting that holds an ordered list of distinct words, with a cap on their count and on each
 * word's length. add trims its input, rejects null, empty and case-insensitive duplicates, cuts
 * over-long words and refuses once the list is full. setWords rebuilds the list through add, so
 * the same rules apply.
 */
package app.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WordList extends Setting<WordList> {
    private int maxSize;
    private int maxLength;
    private final List<String> words = new ArrayList<>();
    private String label = "";

    public final void clear() {
        this.words.clear();
    }

    public WordList() {
        this.maxSize = 16;
        this.maxLength = 256;
    }

    public final String getLabel() {
        return this.label;
    }

    /**
     * Returns the live list; changes made through it skip the limits and duplicate checks.
     */
    public final List<String> getWords() {
        return this.words;
    }

    public final boolean add(String value) {
        if (value == null) return false;

        String trimmed = value.trim();

        if (
                trimmed.isEmpty() ||
                this.isFull()
        ) return false;

        // Words are cut before the duplicate check, so with maxLength 3 the inputs "abcd" and
        // "abcx" both become "abc" and the second is rejected.
        if (trimmed.length() > this.maxLength)
            trimmed = trimmed.substring(0, this.maxLength);

        for (String existing : this.words)
            if (existing.equalsIgnoreCase(trimmed)) return false;

        this.words.add(trimmed);

        return true;
    }

    public final boolean isFull() {
        return this.words.size() >= this.maxSize;
    }

    /**
     * An index out of range is ignored.
     */
    public final void removeAt(int index) {
        if (
                index >= 0 &&
                index < this.words.size()
        ) this.words.remove(index);
    }

    public WordList setMaxLength(int length) {
        // The value is clamped to at least 1; lowering it does not shorten words already stored.
        this.maxLength = Math.max(1, length);
        return this;
    }

    public final void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * Duplicates, blanks and words past maxSize are dropped without notice.
     */
    public WordList setWords(String... values) {
        this.words.clear();

        for (String word : values)
            this.add(word);

        return this;
    }

    public WordList setMaxSize(int size) {
        // Lowering the cap below the current count keeps the existing words; isFull stays true
        // until enough are removed.
        this.maxSize = Math.max(1, size);
        return this;
    }
}
