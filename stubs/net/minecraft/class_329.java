// Stand-in for the game's class_329 (InGameHud); not served, so written here from the mod's calls and the mixins' targets.
// A frame draws the overlays, the main HUD (hotbar), the crosshair, the scoreboard, the tab list and the chat.
package net.minecraft;

public class class_329 {
    private static final class_2960 field_45310 = class_2960.method_60656("hud/hotbar");
    private static final class_2960 field_45311 = class_2960.method_60656("hud/hotbar_selection");
    private static final class_2960 field_45312 = class_2960.method_60656("hud/hotbar_offhand_left");
    private static final class_2960 field_45313 = class_2960.method_60656("hud/hotbar_offhand_right");
    private static final class_2960 field_45314 = class_2960.method_60656("hud/hotbar_attack_indicator_background");
    private static final class_2960 field_45315 = class_2960.method_60656("hud/hotbar_attack_indicator_progress");
    private final class_310 field_2035;
    private final class_338 field_2021;
    private final class_355 field_2015;
    private final class_337 field_2030 = new class_337();
    private int field_2042;
    /** Stand-in: the sidebar objective, or null (then the world scoreboard's sidebar slot is shown). */
    public class_266 sidebar;

    /** Stand-in: the action-bar text last set (printed when it changes). */
    public class_2561 overlayMessage;

    /** setOverlayMessage */
    public void method_1758(class_2561 message, boolean tinted) {
        if (this.overlayMessage == null || !this.overlayMessage.getString().equals(message.getString())) System.out.println("[actionbar] " + message.getString());
        this.overlayMessage = message;
    }

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.field_2021 = new class_338(client);
        this.field_2015 = new class_355(client);
    }

    public class_338 method_1743() {
        return this.field_2021;
    }

    public class_337 method_1740() {
        return this.field_2030;
    }

    public int method_1738() {
        return this.field_2042;
    }

    /** tick */
    public void method_1746() {
        this.field_2042++;
    }

    /** render */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        class_746 player = this.field_2035.field_1724;
        // The vignette method has an empty body in this stub, so nothing is drawn here, while the
        // game darkens the screen edges.
        if (player != null) this.method_1735(context, player);
        if (this.field_2035.field_1690.field_1842) return;
        this.method_55805(context, tickCounter);
        this.method_1736(context, tickCounter);
        class_266 objective = this.sidebar != null || this.field_2035.field_1687 == null ? this.sidebar
                : this.field_2035.field_1687.method_8428().method_1189(class_8646.field_45157);
        if (objective != null) this.method_1757(context, objective);
        this.method_55804(context, tickCounter);
        this.field_2021.method_75804(context, this.field_2035.field_1772, this.field_2042, 0, 0, this.field_2035.field_1755 instanceof class_408, false);
    }

    /** renderOverlay (a full-screen texture, such as the pumpkin) */
    private void method_31977(class_332 context, class_2960 texture, float opacity) {
        // The opacity argument is ignored here, while the game uses it as the texture's alpha.
        context.method_52706(class_10799.field_56883, texture, 0, 0, context.method_51421(), context.method_51443());
    }

    /** renderSpyglassOverlay */
    private void method_32598(class_332 context, float scale) {
    }

    /** renderVignetteOverlay */
    private void method_1735(class_332 context, class_1297 entity) {
    }

    /** renderMainHud */
    private void method_55805(class_332 context, class_9779 tickCounter) {
        // Only the hotbar is drawn, while the game's main HUD also draws health, hunger,
        // experience and the held item's name.
        this.method_1759(context, tickCounter);
    }

    /** renderCrosshair: first person only */
    private void method_1736(class_332 context, class_9779 tickCounter) {
        // Two white fills stand in for the game's crosshair sprite, and the debug-screen,
        // spectator and attack-indicator cases are not handled.
        if (!this.field_2035.field_1690.method_31044().method_31034()) return;
        int x = context.method_51421() / 2, y = context.method_51443() / 2;
        context.method_25294(x - 4, y, x + 5, y + 1, -1);
        context.method_25294(x, y - 4, x + 1, y + 5, -1);
    }

    /** renderPlayerList: while the tab key is held */
    private void method_55804(class_332 context, class_9779 tickCounter) {
        // An empty scoreboard and a null objective are passed, so no scores appear, while the game
        // passes the world's scoreboard and its list objective.
        if (this.field_2035.field_1690.field_1907.method_1434()) this.field_2015.method_1919(context, context.method_51421(), new class_269(), null);
    }

    /** renderScoreboardSidebar */
    private void method_1757(class_332 context, class_266 objective) {
        int right = context.method_51421() - 1, top = context.method_51443() / 2 - 30;
        // Only two background boxes are drawn, with no title, score names or values.
        context.method_25294(right - 80, top - 9, right, top, 0x66000000);
        context.method_25294(right - 80, top, right, top + 60, 0x4C000000);
    }

    /** renderHotbar */
    private void method_1759(class_332 context, class_9779 tickCounter) {
        class_746 player = this.field_2035.field_1724;
        if (player == null) return;
        int i = context.method_51421() / 2;
        context.method_52706(class_10799.field_56883, field_45310, i - 91, context.method_51443() - 22, 182, 22);
        context.method_52706(class_10799.field_56883, field_45311, i - 91 - 1 + player.method_31548().method_67532() * 20, context.method_51443() - 23, 24, 23);
        for (int l = 0; l < 9; l++) {
            // The item method has an empty body here, so slots stay empty, and the offhand slot
            // and attack indicator are never drawn.
            this.method_1762(context, i - 90 + l * 20 + 2, context.method_51443() - 19, tickCounter, player, player.method_31548().method_67533().get(l), l + 1);
        }
    }

    /** renderHotbarItem */
    private void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {
    }
}
