// Stand-in for brigadier's Suggestions (not on Maven Central); written from the mod's calls: the completed texts, kept to be read back.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return this.list;
    }
}
