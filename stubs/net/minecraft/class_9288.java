// Stand-in for the game's class_9288 (ContainerComponent, the stacks a container item holds); not served, so written here from
// the mod's calls.
package net.minecraft;

import java.util.List;

public record class_9288(List<class_1799> stacks) {
    /** copyTo: fills the list from its start with the held stacks */
    public void method_57492(class_2371<class_1799> list) {
        for (int i = 0; i < this.stacks.size() && i < list.size(); i++) list.set(i, this.stacks.get(i).method_7972());
    }
}
