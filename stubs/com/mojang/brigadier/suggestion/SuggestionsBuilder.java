// Stand-in for brigadier's SuggestionsBuilder (not on Maven Central); written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return this.input.substring(this.start);
    }

    /**
     * Adds every text, unlike brigadier, which skips a text equal to the remaining input.
     */
    public SuggestionsBuilder suggest(String text) {
        this.result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(this.result)));
    }
}
