// Stand-in for the game's class_11909 (Click); not served, so written here from the mod's calls.
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    public int method_74245() {
        return this.comp_4800.comp_4801();
    }
}
