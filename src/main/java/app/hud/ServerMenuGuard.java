/*
 * Closes one server-sent menu during a short armed window and draws range shapes for certain held
 * items. Two packet types open the window, and the first menu of an allowed type whose title holds
 * no check-related keyword is then closed. Outgoing interaction packets, typed commands outside a
 * small allow-list, and disabling the module all end the window early. Each render frame reads
 * both hands and sets trapPos and antiBotBox; these fields are read later in the same frame by the
 * drawing helpers, and the trajectory buffer is refilled on each draw.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2678;
import net.minecraft.class_2724;
import net.minecraft.class_2815;
import net.minecraft.class_2824;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3917;
import net.minecraft.class_3944;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class ServerMenuGuard
        extends ToggleModule
        implements PacketListener, UpdateListener, ChangeListener, RenderListener, ClientAccess {
    /**
     * Used instead of the chosen colour wherever a valid player target is found inside a drawn
     * shape.
     */
    private static final int HIGHLIGHT_COLOR = -16711936;

    private final Toggle closeMenuSetting = new Toggle()
            .withDisplayName("Закрывать меню")
            .withToggled(true);

    private final Toggle bottomRadiusSetting = new Toggle()
            .withDisplayName("Радиус донок")
            .withToggled(true);

    private final Toggle trapRadiusSetting = new Toggle()
            .withDisplayName("Радиус ловушки")
            .withToggled(true);

    private final Toggle antiPoltRadiusSetting = new Toggle()
            .withDisplayName("Радиус антиполета")
            .withToggled(true);

    private final Toggle darkPulseRadiusSetting = new Toggle()
            .withDisplayName("Радиус тёмного пульса")
            .withToggled(true);

    /**
     * Reports enabled only while at least one radius option is on. The stored choice is read
     * through isToggled.
     */
    private final Toggle fillSetting = new Toggle() {
        @Override public final boolean isEnabled() { return anyOptionEnabled(); }
    }.withDisplayName("Заливка").withToggled(true);

    /**
     * Shown only while a radius option is on, the same rule as the fill toggle above.
     */
    private final Toggle themeColorSetting = new Toggle() {
        @Override public final boolean isEnabled() { return anyOptionEnabled(); }
    }.withDisplayName("Цвет темы").withToggled(true);

    /**
     * Shown only when a radius option is on and theme colour is off, because getThemeColor reads
     * this colour only in that case.
     */
    private final ColorSetting customColorSetting = new ColorSetting() {
        @Override public final boolean isEnabled() {
            return anyOptionEnabled() && !themeColorSetting.isToggled();
        }
    }.withDisplayName("Свой цвет").withColor(Color.WHITE);

    /**
     * Epoch millisecond deadline for closing a menu; zero or any past time means disarmed. It is
     * volatile because the static command hook and the packet handlers both write it, and they may
     * run on different threads.
     */
    private volatile long armedUntil;
    /**
     * World-space copy of ANTI_BOT_BOX placed on the player, refreshed every frame and used only
     * for the player-overlap test.
     */
    private class_238 antiBotBox;
    private class_2338 trapPos;
    private final List<class_243> trajectoryPoints = new ArrayList<>();

    private static final class_238 ANTI_BOT_BOX = new class_238(-16.0, -16.0, -16.0, 16.0, 16.0, 16.0);

    /**
     * Lower-case fragments; a menu whose title contains any of them is left open, in either
     * language.
     */
    private static final String[] chatKeywords = {
            "капч", "captcha", "провер", "робот", "антибот", "анти-бот", "antibot"
    };

    /**
     * Subtracted from vertical velocity on each simulated step, and also used as the small
     * vertical lift for the ground square and the landing circle.
     */
    private static final double LIFT = 0.05;
    private static final int MAX_TRAJECTORY_STEPS = 200;
    private static final double HORIZONTAL_EXPAND = 4.0;
    private static final double SCAN_HEIGHT = 2.0;
    private static final long ARM_DURATION_MS = 10_000L;

    /**
     * One plane per vertical layer, from bottom to top; 'X' marks a block cell and other
     * characters are empty. Each plane is square and is centred on the player's column.
     */
    private static final String[][] TRAP_PATTERN = {
            {" XXX ", "XXXXX", "XXXXX", "XXXXX", " XXX "},
            {"  XXX  ", " X...X ", "X.....X", "X.....X", "X.....X", " X...X ", "  XXX  "},
            {"  XXX  ", " X...X ", "X.....X", "X.....X", "X.....X", " X...X ", "  XXX  "},
            {"  XXX  ", " X...X ", "X.....X", "X.....X", "X.....X", " X...X ", "  XXX  "},
            {" XXX ", "X...X", "X...X", "X...X", " XXX "},
            {"     ", " XXX ", " XXX ", " XXX ", "     "},
    };

    private static final int OUTLINE_ALPHA = 34;
    private static final float LINE_WIDTH = 2.5f;
    private static final float OUTLINE_WIDTH = 1.5f;
    private static final double OFFSET_Y = 0.05;
    private static final double HALF_OFFSET = 0.5;

    /**
     * Built once when the class loads; TRAP_PATTERN is declared above it because static fields
     * initialise in source order, and buildTrapOffsets would otherwise read a null array.
     */
    private static final VoxelOutlineBuilder trapOutline = VoxelOutlineBuilder.fromBlocks(buildTrapOffsets(), 0.004);

    private static List<class_2338> buildTrapOffsets() {
        List<class_2338> offsets = new ArrayList<>();
        for (int y = 0; y < TRAP_PATTERN.length; y++) {
            String[] plane = TRAP_PATTERN[y];
            // Half the plane size centres it: a 5-row plane gives r = 2, so x runs from -2 to 2,
            // and a 7-row plane gives r = 3.
            int r = plane.length / 2;
            for (int z = 0; z < plane.length; z++) {
                for (int x = 0; x < plane[z].length(); x++) {
                    if (plane[z].charAt(x) == 'X') {
                        // Plane index 0 becomes y = -1, so the pattern starts one block below the
                        // player's block; for example, row " XXX " in the first plane yields x
                        // offsets -1, 0 and 1 at y = -1.
                        offsets.add(new class_2338(x - r, y - 1, z - r));
                    }
                }
            }
        }
        return offsets;
    }

    private static final float PITCH_OFFSET = -20.0F;

    private static final double BOX_HEIGHT = 0.25;
    private static final double SHAPE_TOLERANCE = 0.004;

    /**
     * First words of slash commands that may be typed without ending the armed window; they are
     * compared after lower-casing.
     */
    private static final Set<String> ALLOWED_COMMANDS = Set.of(
            "login", "log", "l",
            "register", "reg",
            "auth",
            "captcha"
    );

    /**
     * Lazily cached module reference for the static command hook; it stays null until the module
     * manager can supply one.
     */
    private static ServerMenuGuard instance;

    public ServerMenuGuard() {
        super(new ModuleInfo("RwHelper", ModuleCategory.UTIL,
                "Закрывает серверное меню при заходе и показывает зону взрывного зелья, ловушки, антиполёта и тёмного пульса."));
        addSettings(
                closeMenuSetting,
                bottomRadiusSetting,
                trapRadiusSetting,
                antiPoltRadiusSetting,
                darkPulseRadiusSetting,
                fillSetting, themeColorSetting, customColorSetting
        );
    }

    private boolean anyOptionEnabled() {
        return bottomRadiusSetting.isToggled()
                || trapRadiusSetting.isToggled()
                || antiPoltRadiusSetting.isToggled()
                || darkPulseRadiusSetting.isToggled();
    }

    /**
     * The theme colour is used as it is; a custom colour is forced to full alpha by OR-ing
     * 0xFF000000, so a fully transparent white still draws opaque. A null colour gives -1, which
     * has every bit set.
     */
    private int getThemeColor() {
        if (themeColorSetting.isToggled()) {
            return Client.instance.getThemeManager().getCurrentTheme().getPrimaryColor().getRGB();
        }
        Color color = customColorSetting.getColor();
        return color == null ? -1 : color.getRGB() | 0xFF000000;
    }

    /**
     * Clears the window and the per-frame render state so nothing stale carries over to the next
     * enable.
     */
    @Override
    public final void onDisable() {
        armedUntil = 0L;
        trajectoryPoints.clear();
        trapPos = null;
        antiBotBox = null;
    }

    /**
     * Any class_2886, class_2885 or class_2824 packet seen here ends the window at once, so a menu
     * that opens after the player has begun acting stays open.
     */
    @Override
    public final void onUpdate(PacketWrapper packet) {
        class_2596 p = packet.getPacket();
        if (p instanceof class_2886 || p instanceof class_2885 || p instanceof class_2824) {
            armedUntil = 0L;
        }
    }

    /**
     * Arming packets return early and are never treated as menus. For a class_3944 packet, each
     * gate must pass in order: the setting is on, the deadline has not passed, the menu type is
     * allowed, and the title has no keyword.
     */
    @Override
    public final void onPacket(PacketEvent event) {
        class_2596 packet = event.getPacket();

        if (packet instanceof class_2678) {
            armedUntil = System.currentTimeMillis() + ARM_DURATION_MS;
            return;
        }

        // A class_2724 packet re-arms only if there is no world yet or its dimension key differs
        // from the current one; a respawn into the same dimension leaves the window as it is.
        if (packet instanceof class_2724 dim) {
            class_638 world = client.field_1687;
            if (world == null || !world.method_27983().equals(dim.comp_1728().comp_1554())) {
                armedUntil = System.currentTimeMillis() + ARM_DURATION_MS;
            }
            return;
        }

        if (!(packet instanceof class_3944 menu) || !closeMenuSetting.isToggled())
            return;

        if (System.currentTimeMillis() > armedUntil)
            return;

        if (!isMenuScreen(menu.method_17593()))
            return;

        if (containsKeyword(menu.method_17594().getString()))
            return;

        // Disarming before the close means at most one menu is closed per arming.
        armedUntil = 0L;
        event.activate();

        int syncId = menu.method_17592();
        // The close is queued with client.execute so the class_2815 with this menu's sync id is
        // sent from the client thread; the id is copied out first so the lambda does not hold the
        // packet.
        client.execute(() -> {
            class_634 handler = client.method_1562();
            if (handler != null)
                handler.method_52787(new class_2815(syncId));
        });
    }

    /**
     * Identity comparison against six class_3917 constants; any other menu type is never
     * auto-closed.
     */
    private static boolean isMenuScreen(class_3917<?> screenHandler) {
        return screenHandler == class_3917.field_18664
                || screenHandler == class_3917.field_18665
                || screenHandler == class_3917.field_17326
                || screenHandler == class_3917.field_18666
                || screenHandler == class_3917.field_18667
                || screenHandler == class_3917.field_17327;
    }

    /**
     * The title is stripped with class_124.method_539 and lower-cased with Locale.ROOT so the
     * check does not depend on the system locale; a null result counts as no match.
     */
    private static boolean containsKeyword(String text) {
        String plain = class_124.method_539(text);
        if (plain == null)
            return false;
        String lower = plain.toLowerCase(Locale.ROOT);
        for (String keyword : chatKeywords) {
            if (lower.contains(keyword))
                return true;
        }
        return false;
    }

    /**
     * Without a player or world, the render state is cleared at the end. Otherwise the flags are
     * recomputed from both hands, and each enabled shape is drawn in its own push/pop pose block
     * so that translations do not pile up.
     */
    @Override
    public final void onRender(RenderContextEvent event) {
        class_746 player = client.field_1724;

        if (player != null && client.field_1687 != null) {
            class_1799 main = player.method_6047();
            class_1799 off = player.method_6079();

            // The trajectory is shown when either hand holds class_1802.field_8436.
            boolean bottom = bottomRadiusSetting.isToggled()
                    && (main.method_31574(class_1802.field_8436) || off.method_31574(class_1802.field_8436));

            boolean trap = trapRadiusSetting.isToggled() && (isTrapStack(main) || isTrapStack(off));

            // The anti-flight option checks both hands, while the dark-pulse option checks only
            // the off hand; either one draws the same box.
            boolean antiPolt = (antiPoltRadiusSetting.isToggled()
                    && (isAntiPoltStack(main) || isAntiPoltStack(off)))
                    || (darkPulseRadiusSetting.isToggled() && isDarkPulseStack(off));

            // Updated before the early return below, so a frame with nothing to draw still leaves
            // both fields null.
            this.trapPos = trap ? player.method_24515() : null;
            this.antiBotBox = antiPolt ? ANTI_BOT_BOX.method_997(player.method_73189()) : null;

            if (!bottom && !trap && !antiPolt)
                return;

            class_4587 poseStack = event.getMatrixStack();
            class_243 cam = client.field_1773.method_19418().method_71156();
            float partialTicks = event.getTickCounter().method_60637(false);
            int color = getThemeColor();

            // The box is drawn in coordinates relative to the player, so the pose moves to the
            // interpolated player position minus the camera position.
            if (antiPolt) {
                class_243 pos = player.method_30950(partialTicks);

                poseStack.method_22903();
                poseStack.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351, pos.field_1350 - cam.field_1350);
                drawTargetBox(DebugShapeRenderer.getInstance().copyEntry(poseStack.method_23760()), color);
                poseStack.method_22909();
            }

            // The trap outline offsets are relative to the block, so the pose moves to the
            // player's integer block position minus the camera.
            if (trap) {
                class_2338 pos = this.trapPos;

                poseStack.method_22903();
                poseStack.method_22904(pos.method_10263() - cam.field_1352, pos.method_10264() - cam.field_1351, pos.method_10260() - cam.field_1350);
                drawTrapOutline(DebugShapeRenderer.getInstance().copyEntry(poseStack.method_23760()), pos, color);
                poseStack.method_22909();
            }

            // Trajectory points are absolute world positions, so only the camera offset is
            // applied.
            if (bottom) {
                poseStack.method_22903();
                poseStack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
                drawTrajectory(DebugShapeRenderer.getInstance().copyEntry(poseStack.method_23760()), player, partialTicks, color);
                poseStack.method_22909();
            }

            return;
        }

        this.trapPos = null;
        this.antiBotBox = null;
    }

    /**
     * Steps a projectile path for up to MAX_TRAJECTORY_STEPS, stores the points in
     * trajectoryPoints, draws line segments, and then draws a landing circle only if the path was
     * clipped or hit a block.
     */
    private void drawTrajectory(class_4587.class_4665 poseMatrix, class_746 player, float partialTicks, int color) {
        class_243 eyePos = player.method_30950(partialTicks);
        // The start point sits 0.1 below the height given by method_5751 above the interpolated
        // position.
        class_243 pos = new class_243(eyePos.field_1352, eyePos.field_1351 + player.method_5751() - 0.1, eyePos.field_1350);

        class_243 base = getLookDirection(player);
        class_243 vel = base;

        trajectoryPoints.clear();
        trajectoryPoints.add(pos);
        int hitIndex = -1;

        class_3726 ctx = class_3726.method_16195(player);
        class_2338.class_2339 blockPos = new class_2338.class_2339();

        for (int i = 0; i < MAX_TRAJECTORY_STEPS; i++) {
            // Drag depends on whether the fluid at the current point has class_3486.field_15517:
            // 0.8 inside it, 0.99 outside.
            boolean inWater = client.field_1687.method_8316(blockPos.method_10102(pos.field_1352, pos.field_1351, pos.field_1350)).method_15767(class_3486.field_15517);
            double drag = inWater ? 0.8 : 0.99;

            // LIFT is taken away before drag is applied; for example, a vertical speed of 0.5 in
            // air becomes (0.5 - 0.05) * 0.99 = 0.4455.
            vel = new class_243(vel.field_1352 * drag, (vel.field_1351 - LIFT) * drag, vel.field_1350 * drag);
            class_243 next = pos.method_1019(vel);

            // A ray from the current point to the next one finds the first block the step would
            // pass through, so fast steps cannot pass through thin blocks.
            class_3965 blockHit = client.field_1687.method_17742(new class_3959(
                    pos, next,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    ctx
            ));

            // Any result type other than field_1333 is a hit; the exact hit point replaces next
            // and ends the path.
            if (blockHit.method_17783() != class_239.class_240.field_1333) {
                trajectoryPoints.add(blockHit.method_17784());
                hitIndex = trajectoryPoints.size() - 1;
                break;
            }

            trajectoryPoints.add(next);
            pos = next;
            // Stops once the path falls below the world's method_31607 height, which prevents
            // endless falling paths.
            if (pos.field_1351 < (double) client.field_1687.method_31607()) break;
        }

        // A non-negative clip index from TrapHelper takes priority over a block hit, and the last
        // point is used when neither is set. usedSize is the index of the final drawn point.
        int clipIndex = TrapHelper.clipPath(trajectoryPoints, player);
        int usedSize = clipIndex >= 0 ? clipIndex : hitIndex >= 0 ? hitIndex : trajectoryPoints.size() - 1;
        int lineColor = ColorUtils.withAlpha(color, 220);
        DebugShapeRenderer debug = DebugShapeRenderer.getInstance();

        // Each segment joins point i to point i + 1, so the last segment ends exactly at index
        // usedSize.
        for (int i = 1; i < usedSize; i++) {
            debug.addLine(poseMatrix,
                    trajectoryPoints.get(i),
                    trajectoryPoints.get(i + 1),
                    lineColor, lineColor, LINE_WIDTH, true);
        }

        // A path that runs out of steps or drops below the world, with no hit or clip, gets no
        // circle.
        if (clipIndex < 0 && hitIndex < 0) return;
        class_243 last = trajectoryPoints.get(usedSize);
        // The landing circle, radius 4.0, is drawn just above the end point and switches to
        // HIGHLIGHT_COLOR when a valid player is close to that point.
        int circleColor = hasNearbyTarget(last, usedSize) ? HIGHLIGHT_COLOR : color;
        TrapHelper.drawCircle(poseMatrix, last.method_1031(0.0, LIFT, 0.0), 4.0, circleColor, LINE_WIDTH, fillSetting.isToggled());
    }

    /**
     * Builds a 0.25-wide, BOX_HEIGHT-tall box at the landing point, then checks tracked players: a
     * cheap overlap test against the wider range comes first, followed by a closer test on each
     * player's box after applying method_1014.
     */
    private boolean hasNearbyTarget(class_243 pos, int step) {
        double halfSize = 0.125;
        class_238 ball = new class_238(
                pos.field_1352 - halfSize, pos.field_1351,
                pos.field_1350 - halfSize, pos.field_1352 + halfSize,
                pos.field_1351 + BOX_HEIGHT, pos.field_1350 + halfSize
        );
        class_238 range = ball.method_1009(HORIZONTAL_EXPAND, SCAN_HEIGHT, HORIZONTAL_EXPAND);
        // The grow amount rises with the step count and is clamped to 0 to 0.3; for example, step
        // 4 gives 0.1, and step 8 or more gives 0.3.
        double time = class_3532.method_15350((step - 2) / 20.0, 0.0, 0.3);

        for (class_742 target : EntityTracker.getPlayers()) {
            class_238 box = target.method_5829();
            if (!range.method_994(box))
                continue;

            class_238 predicted = box.method_1014(time);
            if (!(ball.method_71490(predicted) < 16.0))
                continue;

            if (TrapHelper.isValidTarget(target))
                return true;
        }

        return false;
    }

    /**
     * Static hook for commands typed by the player. Chat without a leading slash and allowed
     * commands keep the window armed, while any other slash command ends it.
     */
    public static void onCommandSent(String command) {
        ServerMenuGuard module = getInstance();
        if (module == null || !module.isEnabled() || command == null)
            return;
        if (command.startsWith("/") && !isAllowedCommand(command))
            module.armedUntil = 0L;
    }

    /**
     * The label is read from index 1 up to the first whitespace; "/Login pass" gives "login",
     * which is allowed. A bare "/" gives an empty label, which is not allowed.
     */
    private static boolean isAllowedCommand(String command) {
        int end = 1;
        while (end < command.length() && !Character.isWhitespace(command.charAt(end)))
            end++;
        String label = command.substring(1, end).toLowerCase(Locale.ROOT);
        return ALLOWED_COMMANDS.contains(label);
    }

    /**
     * A null result is not cached, so later calls try again once the client and module manager
     * exist.
     */
    private static ServerMenuGuard getInstance() {
        if (instance == null) {
            if (Client.instance == null || Client.instance.getModuleManager() == null)
                return null;
            instance = Client.instance.getModuleManager().getModule(ServerMenuGuard.class);
        }
        return instance;
    }

    /**
     * True when any tracked valid player's class_238 overlaps the given box.
     */
    private static boolean isPlayerInBox(class_238 box) {
        for (class_742 player : EntityTracker.getPlayers()) {
            if (player.method_5829().method_994(box) && TrapHelper.isValidTarget(player)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks tracked players standing 0 to 2 blocks above the trap origin and within a diamond-cut
     * square.
     */
    private static boolean isPlayerNear(class_2338 trap) {
        for (class_742 player : EntityTracker.getPlayers()) {
            class_2338 pos = player.method_24515();
            int layer = pos.method_10264() - trap.method_10264();

            if (layer < 0 || layer > 2)
                continue;

            int dx = Math.abs(pos.method_10263() - trap.method_10263());
            int dz = Math.abs(pos.method_10260() - trap.method_10260());

            // This rejects the far corners: an offset of (2, 1) has a sum of 3 and passes, but (2,
            // 2) has a sum of 4 and is skipped.
            if (dx > 2 || dz > 2 || dx + dz > 3)
                continue;

            if (TrapHelper.isValidTarget(player))
                return true;
        }
        return false;
    }

    /**
     * True for characters that may follow '§' as a formatting code: hex digits, k to o, and r, in
     * either case.
     */
    private static boolean isFormatCode(char c) {
        return (c >= '0' && c <= '9')
                || (c >= 'a' && c <= 'f')
                || (c >= 'A' && c <= 'F')
                || (c >= 'k' && c <= 'o')
                || (c >= 'K' && c <= 'O')
                || c == 'r'
                || c == 'R';
    }

    /**
     * Normalises the component text and then searches for needle, which must already be in
     * normalised form. For example, "§cАнти-полёт" becomes "антиполет".
     */
    private static boolean matchesText(class_2561 component, String needle) {
        if (component == null)
            return false;

        String value = component.getString();
        if (value == null)
            return false;

        int length = value.length();
        StringBuilder normalized = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            char current = value.charAt(i);

            // Drops each '§' together with its code character; a '§' at the end, or one followed
            // by another character, falls through and is filtered by the letter test below.
            if (current == '§' && i + 1 < length && isFormatCode(value.charAt(i + 1))) {
                i++;
                continue;
            }

            // Mapping ё to е lets one needle match both spellings.
            char ch = Character.toLowerCase(current);
            if (ch == 'ё')
                ch = 'е';

            // Only letters are kept, so spaces, hyphens and digits cannot break a match; "Тёмный
            // пульс" becomes "темныйпульс".
            if (Character.isLetter(ch))
                normalized.append(ch);
        }

        return normalized.indexOf(needle) >= 0;
    }

    /**
     * Null gives null, and text without '§' is returned as the same instance. Otherwise the part
     * before the first '§' is copied in one block, and each recognised code pair after it is
     * removed.
     */
    public static String stripFormatting(String text) {
        if (text == null)
            return null;

        int formatIdx = text.indexOf('§');
        if (formatIdx < 0)
            return text;

        int length = text.length();
        StringBuilder builder = new StringBuilder(length);
        builder.append(text, 0, formatIdx);

        for (int i = formatIdx; i < length; i++) {
            char current = text.charAt(i);

            if (current == '§' && i + 1 < length && isFormatCode(text.charAt(i + 1))) {
                i++;
                continue;
            }

            builder.append(current);
        }

        return builder.toString();
    }

    /**
     * Requires class_1802.field_8450 together with the anti-flight word in the name or lore;
     * isDarkPulseStack below uses the same item with a different word.
     */
    public static boolean isAntiPoltStack(class_1799 stack) {
        return stack != null
                && stack.method_31574(class_1802.field_8450)
                && hasLoreMatch(stack, "антиполет");
    }

    public static boolean isDarkPulseStack(class_1799 stack) {
        return stack != null
                && stack.method_31574(class_1802.field_8450)
                && hasLoreMatch(stack, "темныйпульс");
    }

    public static boolean isTrapStack(class_1799 stack) {
        return stack != null
                && stack.method_31574(class_1802.field_8207)
                && hasLoreMatch(stack, "ловушк");
    }

    /**
     * Checks two name-like components first and then each lore line, returning on the first match;
     * a stack without lore and with no name match gives false.
     */
    private static boolean hasLoreMatch(class_1799 stack, String text) {
        if (matchesText((class_2561) stack.method_58694(class_9334.field_49631), text)
                || matchesText((class_2561) stack.method_58694(class_9334.field_50239), text)) {
            return true;
        }

        class_9290 lore = (class_9290) stack.method_58694(class_9334.field_49632);
        if (lore == null)
            return false;

        for (class_2561 line : lore.comp_2400()) {
            if (matchesText(line, text)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The shape is drawn around a local origin, while the highlight test uses the world-space
     * antiBotBox, so both describe the same area.
     */
    private void drawTargetBox(class_4587.class_4665 poseMatrix, int color) {
        int resolvedColor = isPlayerInBox(antiBotBox) ? HIGHLIGHT_COLOR : color;
        DebugShapeRenderer debug = DebugShapeRenderer.getInstance();

        if (fillSetting.isToggled()) {
            TrapHelper.drawOutlinedBox(poseMatrix, ANTI_BOT_BOX, resolvedColor);
        }

        debug.renderBoxFull(poseMatrix, ANTI_BOT_BOX, resolvedColor, OUTLINE_WIDTH, true, false, true);

        // The four bottom corners at height LIFT form a square just above the player's feet.
        class_243 minXminZ = new class_243(ANTI_BOT_BOX.field_1323, LIFT, ANTI_BOT_BOX.field_1321);
        class_243 maxXminZ = new class_243(ANTI_BOT_BOX.field_1320, LIFT, ANTI_BOT_BOX.field_1321);
        class_243 maxXmaxZ = new class_243(ANTI_BOT_BOX.field_1320, LIFT, ANTI_BOT_BOX.field_1324);
        class_243 minXmaxZ = new class_243(ANTI_BOT_BOX.field_1323, LIFT, ANTI_BOT_BOX.field_1324);

        class_243[] points = {minXminZ, maxXminZ, maxXmaxZ, minXmaxZ};

        // The modulo joins the last corner back to the first, closing the square.
        for (int i = 0; i < points.length; i++) {
            debug.addLine(poseMatrix, points[i], points[(i + 1) % points.length], resolvedColor, resolvedColor, LINE_WIDTH, true);
        }
    }

    /**
     * The highlight uses isPlayerNear on the trap origin. Faces are drawn at alpha OUTLINE_ALPHA
     * only when fill is on, and edges are always drawn.
     */
    private void drawTrapOutline(class_4587.class_4665 poseMatrix, class_2338 origin, int color) {
        int resolvedColor = isPlayerNear(origin) ? HIGHLIGHT_COLOR : color;
        DebugShapeRenderer debug = DebugShapeRenderer.getInstance();

        if (fillSetting.isToggled()) {
            int faceColor = ColorUtils.withAlpha(resolvedColor, OUTLINE_ALPHA);

            for (class_243[] quad : trapOutline.quads) {
                debug.addQuad(poseMatrix, quad[0], quad[1], quad[2], quad[3], faceColor, true);
            }
        }

        for (class_243[] edge : trapOutline.edges) {
            debug.addLine(poseMatrix, edge[0], edge[1], resolvedColor, resolvedColor, OUTLINE_WIDTH, true);
        }
    }

    /**
     * Builds the launch velocity: a unit direction scaled to 0.5 plus the player's movement since
     * the last tick.
     */
    private static class_243 getLookDirection(class_746 player) {
        float baseYaw = player.method_36454() * (float) (Math.PI / 180.0);
        float basePitch = player.method_36455() * (float) (Math.PI / 180.0);
        // Only the vertical part uses the pitch shifted by PITCH_OFFSET. At pitch 0 the raw vector
        // is horizontal 1 and vertical sin 20° ≈ 0.342; after normalising and scaling, it is about
        // 0.473 horizontal and 0.162 vertical.
        float shiftedPitch = (player.method_36455() + PITCH_OFFSET) * (float) (Math.PI / 180.0);

        // The vertical movement is added only when method_24828 is false; otherwise that part is
        // 0.
        return new class_243(
                -class_3532.method_15374(baseYaw) * class_3532.method_15362(basePitch),
                -class_3532.method_15374(shiftedPitch),
                class_3532.method_15362(baseYaw) * class_3532.method_15362(basePitch)
        ).method_1029().method_1021(0.5).method_1031(
                player.method_23317() - player.field_6014,
                player.method_24828() ? 0.0 : player.method_23318() - player.field_6036,
                player.method_23321() - player.field_5969
        );
    }
}
