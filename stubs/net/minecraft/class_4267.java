// Stand-in for the game's class_4267 (the multiplayer server list widget) and its class_4270 (a saved server's row);
// not served, so written here from the mixins' targets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4267 {
    public final List<class_4270> entries = new ArrayList<>();
    private class_4270 selected;

    public class_4270 method_25334() {
        return this.selected;
    }

    public void method_25313(class_4270 entry) {
        this.selected = entry;
    }

    public static class class_4270 extends class_339 {
        private final class_4267 list;
        private final class_642 server;

        public class_4270(class_4267 list, class_642 server) {
            super(0, 0, 220, 36);
            this.list = list;
            this.server = server;
        }

        public class_642 method_20133() {
            return this.server;
        }

        /** render */
        public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float deltaTicks) {
            context.method_25294(this.x, this.y, this.x + this.width, this.y + this.height, hovered ? 0x40FFFFFF : 0x20FFFFFF);
        }

        /** swapEntries (move this row) */
        public void method_22110(int index, int newIndex) {
            List<class_4270> e = this.list.entries;
            if (index >= 0 && newIndex >= 0 && index < e.size() && newIndex < e.size()) e.set(index, e.set(newIndex, e.get(index)));
        }
    }
}
