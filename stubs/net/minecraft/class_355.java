// Stand-in for the game's class_355 (PlayerListHud, the tab list); not served, so written here from PlayerListHook's targets.
// method_1919's locals are declared in the game's order: PlayerListHook reads slot 5 (the entries) and slot 22 (the row index).
package net.minecraft;

import java.util.List;

public class class_355 {
    private static final class_2960 STEVE = class_2960.method_60656("textures/entity/player/wide/steve.png");
    private final class_310 field_2155;
    private class_2561 field_2635;
    private class_2561 field_2639;

    public class_355(class_310 client) {
        this.field_2155 = client;
    }

    /** collectPlayerEntries: the world's players, at most 80 */
    private List<class_640> method_48213() {
        List<class_640> entries = new java.util.ArrayList<>();
        if (this.field_2155.field_1687 != null) {
            // Entries come from the world's player entities, unsorted, while the game uses the
            // network player list in its own order.
            for (class_1297 e : this.field_2155.field_1687.method_18112()) if (e instanceof class_1657 p) entries.add(new class_640(p.method_7334()));
        }
        return entries.stream().limit(80L).toList();
    }

    /** getPlayerName */
    public class_2561 method_1918(class_640 entry) {
        // Only the profile name is used, with no display name or team formatting.
        return class_2561.method_43470(entry.method_2966().name());
    }

    /** render */
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        // The objective is ignored, so no scores are drawn.
        List<class_640> list = this.method_48213();
        int size = list.size();
        int nameWidth = 0;
        for (class_640 e : list) nameWidth = Math.max(nameWidth, this.field_2155.field_1772.method_1727(this.method_1918(e).getString()));
        int rows = size;
        int columns = 1;
        while (rows > 20) {
            columns++;
            rows = (size + columns - 1) / columns;
        }
        int cellWidth = Math.min(columns * (nameWidth + 13 + 9), scaledWindowWidth - 50) / columns;
        int width = cellWidth * columns + (columns - 1) * 5;
        int left = scaledWindowWidth / 2 - width / 2;
        int top = 10;
        int headerLines = this.field_2635 == null ? 0 : 1;
        int footerLines = this.field_2639 == null ? 0 : 1;
        int background = Integer.MIN_VALUE;
        int rowBackground = 553648127;
        int textColor = -1;
        int lineHeight = 9;
        int headSize = 8;
        int drawn = 0;
        if (headerLines > 0) {
            context.method_25294(left - 1, top - 1, left + width + 1, top + lineHeight, background);
            context.method_35720(this.field_2155.field_1772, this.field_2635.method_30937(), scaledWindowWidth / 2, top, textColor);
            top += lineHeight;
        }
        context.method_25294(left - 1, top - 1, left + width + 1, top + rows * lineHeight, background);
        for (int i = 0; i < size; i++) {
            int column = i / rows;
            int x = left + column * (cellWidth + 5);
            int y = top + i % rows * lineHeight;
            context.method_25294(x, y, x + cellWidth, y + headSize, rowBackground);
            class_640 entry = list.get(i);
            // Every row gets the default wide skin's head instead of each player's own skin.
            class_7532.method_44445(context, STEVE, x, y, headSize, false, false, -1);
            context.method_27535(this.field_2155.field_1772, this.method_1918(entry), x + headSize + 1, y, textColor);
            this.method_1923(context, cellWidth, x, y, entry);
            drawn++;
        }
        if (footerLines > 0) {
            int y = top + rows * lineHeight + 1;
            context.method_25294(left - 1, y - 1, left + width + 1, y + lineHeight, background);
            context.method_35720(this.field_2155.field_1772, this.field_2639.method_30937(), scaledWindowWidth / 2, y, textColor);
        }
    }

    /** renderLatencyIcon */
    protected void method_1923(class_332 context, int width, int x, int y, class_640 entry) {
        // The full-strength ping icon is always drawn, whatever the player's latency.
        context.method_52706(class_10799.field_56883, class_2960.method_60656("icon/ping_5"), x + width - 11, y, 10, 8);
    }
}
