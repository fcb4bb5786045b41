// Stand-in for the game's class_11684 (the game renderer's holder of the entity command queue); not served, so written here
// from the mod's calls (WardrobeRenderer).
package net.minecraft;

public class class_11684 {
    private final class_11788 queue = new class_11788();
    /** Stand-in: how many times the queue was drawn. */
    public int draws;

    /** the command queue draws are submitted to */
    public class_11659 method_73003() {
        return this.queue;
    }

    /** draws what was submitted (nothing to draw here) */
    public void method_73002() {
        this.draws++;
    }
}
