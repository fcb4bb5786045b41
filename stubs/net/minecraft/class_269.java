// Stand-in for the game's class_269 (Scoreboard); not served, so written here from the mod's calls.
package net.minecraft;

public class class_269 {
    private final java.util.Map<class_8646, class_266> displayed = new java.util.EnumMap<>(class_8646.class);
    private final java.util.Map<class_266, java.util.List<class_9011>> scores = new java.util.HashMap<>();
    private final java.util.Map<String, class_268> teams = new java.util.HashMap<>();

    /** Stand-in: shows an objective in a slot with its lines. */
    public void show(class_8646 slot, class_266 objective, java.util.List<class_9011> entries) {
        this.displayed.put(slot, objective);
        this.scores.put(objective, entries);
    }

    public class_266 method_1189(class_8646 slot) {
        return this.displayed.get(slot);
    }

    public java.util.Collection<class_9011> method_1184(class_266 objective) {
        return this.scores.getOrDefault(objective, java.util.List.of());
    }

    /** getScoreHolderTeam */
    public class_268 method_1164(String holder) {
        return this.teams.get(holder);
    }
}
