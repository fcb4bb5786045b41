/*
 * Tracks two kinds of trap items in the player's inventory and draws their areas in the world.
 * Each tick, scanInventory counts the traps and keeps a sample stack of each type. updateTrap
 * treats a drop in that count, while the item is on cooldown, as a placement. buildStatus then
 * shows the remaining cooldown on the HUD for a short window. Each frame, onRender draws three
 * things: the blocks the held drilling tool would break, a stun cube around the placement point or
 * the player, and an explosion circle. Shapes turn green when a non-friend player is inside them.
 * The cached block outline and the stun position are shared state between these methods.
 */
package app.hud;

import BelriVik.Mixins.Hooks.ItemCooldownAccessor;
import BelriVik.Mixins.Hooks.TickWindowAccessor;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Модуль HwHelper: перезарядка стана и взрывной трапки, зона их действия
 * и блоки, которые сломает бур.
 */
@Environment(EnvType.CLIENT)
public final class TrapHudModule extends ToggleModule implements TickListener, ChangeListener,
        RenderListener, ClientAccess {
    /** Толщина линий контура. */
    private static final float lineWidth = 1.5F;
    /** Радиус действия взрывной трапки. */
    private static final double explosionRadius = 3.0;
    /** Половина стороны куба зоны стана. */
    private static final double stunBoxHalf = 15.0;
    /** Как долго после установки показывается зона стана. */
    private static final long stunDurationMs = 15_000L;
    /** Как долго после установки показывается перезарядка в статусе. */
    private static final long reloadWindowMs = 4_000L;
    /**
     * Tolerance handed to VoxelOutlineBuilder.fromBlocks when the outline of the breakable blocks
     * is built.
     */
    private static final double mergeDistance = 0.004;
    /** Прозрачность заливки граней. */
    private static final int lineAlpha = 0x33;
    /** Цвет фигуры, когда в ней есть чужой игрок. */
    private static final int okColor = 0xFF00FF00;
    /**
     * The lookarounds use Unicode letter and number classes, so Cyrillic neighbours also count as
     * word characters. A roman numeral must stand alone after the word, and group 1 holds it, so
     * its length is the level: "бур ii" gives 2.
     */
    private static final Pattern levelPattern =
            Pattern.compile("(?<![\\p{L}\\p{N}])бур\\s+(iii|ii|i)(?![\\p{L}\\p{N}])");

    /**
     * When off, onTick returns at once, so no placements are detected and no cooldown status is
     * shown. Drawing in onRender still runs.
     */
    private final Toggle enabledSetting = new Toggle().withDisplayName("Отслеживать предметы").withToggled(true);

    /**
     * Gates placement detection for the stun type and, through isTrapEnabled, its preview while
     * held.
     */
    private final Toggle stunSetting = new Toggle().withDisplayName("Стан").withToggled(true);

    private final Toggle explosiveSetting = new Toggle().withDisplayName("Взрывная трапка").withToggled(true);

    /**
     * Enables both the held-trap previews and the stun cube left at a placement point.
     */
    private final Toggle zoneSetting = new Toggle()
            .withDisplayName("Зона ловушки рядом").withToggled(true);

    /**
     * Enables the outline of blocks the held drilling tool would break, computed by
     * findTrapBlocks.
     */
    private final Toggle radiusSetting = new Toggle().withDisplayName("Радиус бура").withToggled(true);

    /** Заливка для обеих фигур. */
    private final Toggle smokeSetting = new Toggle() {
        // Here isEnabled depends on other settings, while the stored on/off value is read through
        // isToggled.
        @Override
        public boolean isEnabled() {
            // Visibility of this option follows the two shape settings. Its own stored value is
            // still what renderShape and renderBox read through isToggled.
            return isAnyShapeEnabled();
        }
    }.withDisplayName("Заливка").withToggled(true);

    // ── Цвет обводки ловушки ──
    private final Toggle themeColorSetting = new Toggle() {
        @Override
        public boolean isEnabled() {
            return isAnyShapeEnabled();
        }
    }.withDisplayName("Цвет темы").withToggled(true);

    /**
     * Shown only when a shape is enabled and the theme colour is off, because getThemeColor
     * ignores it otherwise.
     */
    private final ColorSetting ownColor = new ColorSetting() {
        @Override
        public boolean isEnabled() {
            return isAnyShapeEnabled() && !themeColorSetting.isToggled();
        }
    }.withDisplayName("Свой цвет").withColor(Color.WHITE);

    /** Число ловушек каждого типа на прошлом тике. */
    private final int[] lastCounts;
    /** Время последней установки ловушки каждого типа. */
    private final long[] trapTimes;

    /**
     * Outline built from cachedBlocks. It is null when there is nothing to draw, and
     * findTrapBlocks reuses it while its cache key is unchanged.
     */
    private VoxelOutlineBuilder cachedShape;

    private List<class_2338> cachedBlocks;
    /**
     * Compared by reference in getHeldLevel, so the level is re-parsed only when a different stack
     * object is held.
     */
    private class_1799 lastHeldStack;

    /**
     * World time at which the cached outline was last checked. A new tick forces a rescan, since
     * blocks may have changed.
     */
    private long lastWorldTime;

    /**
     * One-count copies of the last stack seen of each trap type. They are kept even after the
     * count drops to zero, so the cooldown can still be queried once the last trap is used.
     */
    private final class_1799[] lastStacks;
    private class_2338 cachedPos;

    private class_2350.class_2351 cachedAxis;
    /**
     * Position where the last stun trap was detected as placed. onRender clears it once its window
     * ends and the zone setting is on.
     */
    private class_243 stunPos;

    private long stunEndTime;

    private int cachedShapeLevel;
    private int cachedLevel;

    /** Скан инвентаря: число ловушек каждого типа и их последний стек. */
    private final int[] trapCounts;

    /**
     * All per-type arrays are indexed by Trap ordinal, so they are sized from the enum's value
     * count.
     */
    public TrapHudModule() {
        super(new ModuleInfo("HwHelper", ModuleCategory.UTIL,
                "Показывает перезарядку стана и взрывной трапки, зону их действия и блоки, которые сломает бур."));
        lastCounts = new int[Trap.values().length];
        trapTimes = new long[Trap.values().length];
        lastStacks = new class_1799[Trap.values().length];
        trapCounts = new int[Trap.values().length];
        addSettings(enabledSetting, stunSetting, explosiveSetting,
                zoneSetting, radiusSetting, smokeSetting, themeColorSetting, ownColor);
    }

    /**
     * Returns true when no friend list is available or the player's name is not in it. The
     * proximity checks use it so that only such players turn a shape green.
     */
    private static boolean isFriend(class_742 player) {
        FriendList friends = Client.instance == null ? null : Client.instance.getFriendManager();
        return friends == null || !friends.containsName(player.method_7334().name());
    }

    /** Уровень бура (1–3) по зачарованию или по строке описания; 0, если его нет. */
    public static int parseTrapLevel(class_1799 stack) {
        // Only non-empty stacks carrying the item tag checked here can have a level. Anything else
        // yields 0.
        if (stack == null || stack.method_7960() || !stack.method_31573(class_3489.field_42614)) {
            return 0;
        }
        class_9304 enchants = stack.method_58694(class_9334.field_49633);
        if (enchants != null) {
            for (Object2IntMap.Entry<class_6880<class_1887>> entry : enchants.method_57539()) {
                int level = entry.getIntValue();
                // Only levels 1 to 3 are accepted. An enchantment at another level is skipped,
                // even if its name matches.
                if (level < 1 || level > 3) {
                    continue;
                }
                class_1887 enchant = entry.getKey().comp_349();
                if (containsWord(getLowerText(enchant.comp_2686()), "бур")) {
                    return level;
                }
            }
        }
        // Fallback when no enchantment matched: lore lines are searched for the word followed by a
        // roman numeral.
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.comp_2400()) {
                String text = getLowerText(line);
                if (!text.contains("бур")) {
                    continue;
                }
                Matcher matcher = levelPattern.matcher(text);
                if (matcher.find()) {
                    return matcher.group(1).length();
                }
            }
        }
        return 0;
    }

    @Override
    public void onDisable() {
        // Clearing the counts and stacks stops stale values from the last session from being read
        // as a placement after re-enabling.
        Arrays.fill(lastCounts, 0);
        Arrays.fill(trapTimes, 0);
        Arrays.fill(lastStacks, null);
        stunPos = null;
        stunEndTime = 0;
        lastHeldStack = null;
        cachedShape = null;
        cachedBlocks = null;
        cachedPos = null;
    }

    @Override
    public void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || !enabledSetting.isToggled()) {
            return;
        }
        // Wall-clock milliseconds, shared by placement timestamps and the status window so they
        // stay comparable.
        long now = System.currentTimeMillis();
        // The scan must run first, because updateTrap reads the trapCounts and lastStacks it
        // fills.
        scanInventory(player);
        updateTrap(player, Trap.STUN, stunSetting.isToggled(), now);
        updateTrap(player, Trap.EXPLOSIVE, explosiveSetting.isToggled(), now);

        class_1796 cooldowns = player.method_7357();
        String stunStatus = buildStatus(cooldowns, Trap.STUN, now);
        String explosiveStatus = buildStatus(cooldowns, Trap.EXPLOSIVE, now);
        // Both statuses are joined with " | " when present. Otherwise whichever one is non-null is
        // shown, and nothing is sent when both are null.
        String status = stunStatus != null && explosiveStatus != null
                ? stunStatus + " | " + explosiveStatus
                : stunStatus != null ? stunStatus : explosiveStatus;
        if (status != null) {
            client.field_1705.method_1758(class_2561.method_43470(status), false);
        }
    }

    /** Уровень бура у стека в руке; пересчитывается только при смене стека. */
    private int getHeldLevel(class_1799 stack) {
        if (stack != lastHeldStack) {
            lastHeldStack = stack;
            cachedLevel = parseTrapLevel(stack);
        }
        return cachedLevel;
    }

    private void renderShape(class_4587.class_4665 entry, VoxelOutlineBuilder shape, int color) {
        DebugShapeRenderer shapes = DebugShapeRenderer.getInstance();
        // The fill is drawn before the edges, with the colour's alpha replaced by lineAlpha so the
        // faces stay translucent under the outline.
        if (smokeSetting.isToggled()) {
            int fillColor = ColorUtils.withAlpha(color, lineAlpha);
            for (class_243[] face : shape.quads) {
                shapes.addQuad(entry, face[0], face[1], face[2], face[3], fillColor, true);
            }
        }
        for (class_243[] edge : shape.edges) {
            shapes.addLine(entry, edge[0], edge[1], color, color, lineWidth, true);
        }
    }

    /** Считает ловушку установленной, если их стало меньше и предмет ушёл на перезарядку. */
    private void updateTrap(class_746 player, Trap trap, boolean enabled, long now) {
        int count = trapCounts[trap.ordinal()];
        class_1799 stack = lastStacks[trap.ordinal()];
        // Placement needs two conditions: the count fell since last tick and the remembered stack
        // is on cooldown. Dropping or moving items out of the inventory does not start cooldowns,
        // so it is not counted.
        boolean coolingDown = stack != null && player.method_7357().method_7904(stack);
        if (enabled && coolingDown && count < lastCounts[trap.ordinal()]) {
            trapTimes[trap.ordinal()] = now;
            if (trap == Trap.STUN) {
                stunPos = player.method_73189();
                stunEndTime = now + stunDurationMs;
            }
        }
        // Stored on every tick even when the type is disabled. Otherwise, turning it back on would
        // compare against an old, higher count and record a false placement.
        lastCounts[trap.ordinal()] = count;
    }

    private boolean isPlayerNear(class_243 pos, double radius) {
        // Comparing squared distances avoids a square root. A radius of 3 is checked against 9.
        double radiusSq = radius * radius;
        for (class_742 other : EntityTracker.getPlayers()) {
            if (other.method_5707(pos) <= radiusSq && isFriend(other)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPlayerInBox(class_238 box) {
        for (class_742 other : EntityTracker.getPlayers()) {
            if (box.method_1006(other.method_73189()) && isFriend(other)) {
                return true;
            }
        }
        return false;
    }

    /** Блоки вокруг цели прицела, которые сломает бур в руке; результат кэшируется. */
    private VoxelOutlineBuilder findTrapBlocks(class_746 player) {
        // Level 0 means the held item is not a recognised drilling tool. In that case the cache is
        // dropped and nothing is drawn.
        int level = getHeldLevel(player.method_6047());
        if (level != 0 && client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332) {
            class_638 world = client.field_1687;
            class_2338 center = hit.method_17777();
            class_2350.class_2351 axis = hit.method_17780().method_10166();
            long worldTime = world.method_75260();
            // The cached outline is reused only if world time, level, hit face axis and target
            // block all match the previous call.
            if (cachedShape != null && worldTime == lastWorldTime && level == cachedShapeLevel && axis == cachedAxis
                    && center.equals(cachedPos)) {
                return cachedShape;
            }
            // Level 3 scans a 5×5×5 cube (125 positions), and levels 1 and 2 a 3×3×3 cube (27).
            // Level 1 is then cut to the 9 positions in the plane across the hit face's axis.
            int range = level == 3 ? 2 : 1;
            List<class_2338> blocks = new ArrayList<>();
            for (int dx = -range; dx <= range; dx++) {
                for (int dy = -range; dy <= range; dy++) {
                    for (int dz = -range; dz <= range; dz++) {
                        // Первый уровень ломает только плоскость, поперёк оси грани
                        if (level != 1 || axis.method_10173(dx, dy, dz) == 0) {
                            class_2338 pos = center.method_10069(dx, dy, dz);
                            if (isBreakable(world, pos)) {
                                blocks.add(pos);
                            }
                        }
                    }
                }
            }
            // The outline is rebuilt only when the set of breakable blocks differs. An empty list
            // leaves cachedShape null, so nothing is drawn.
            if (!blocks.equals(cachedBlocks)) {
                cachedShape = blocks.isEmpty() ? null : VoxelOutlineBuilder.fromBlocks(blocks, mergeDistance);
                cachedBlocks = blocks;
            }
            cachedPos = center.method_10062();
            cachedAxis = axis;
            cachedShapeLevel = level;
            lastWorldTime = worldTime;
            return cachedShape;
        }
        cachedShape = null;
        cachedBlocks = null;
        return null;
    }

    private static boolean isBreakable(class_638 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // Air and fluid blocks are skipped, and so is any block whose hardness is negative, since
        // those cannot be broken.
        if (!state.method_26215() && !(state.method_26204() instanceof class_2404)) {
            return state.method_26214(world, pos) >= 0.0F;
        }
        return false;
    }

    private void scanInventory(class_746 player) {
        Arrays.fill(trapCounts, 0);
        class_1661 inventory = player.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            Trap trap = getTrapType(stack);
            if (trap != null) {
                int index = trap.ordinal();
                trapCounts[index] += stack.method_7947();
                // The stored sample is replaced only when the current stack no longer matches it
                // by item and components. Equal stacks keep the older copy.
                if (lastStacks[index] == null || !class_1799.method_31577(lastStacks[index], stack)) {
                    lastStacks[index] = stack.method_46651(1);
                }
            }
        }
    }

    private static String formatSeconds(float seconds) {
        // Rounds to tenths and formats without Locale: 2.34 s becomes 23 tenths, which prints as
        // "2.3".
        long tenths = Math.round(seconds * 10.0);
        return tenths / 10L + "." + tenths % 10L;
    }

    private boolean isTrapEnabled(Trap trap) {
        return trap == Trap.STUN ? stunSetting.isToggled() : explosiveSetting.isToggled();
    }

    @Override
    public void onRender(RenderContextEvent event) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) {
            return;
        }
        VoxelOutlineBuilder shape = radiusSetting.isToggled() ? findTrapBlocks(player) : null;
        boolean zoneEnabled = zoneSetting.isToggled();
        long now = System.currentTimeMillis();
        Trap held = zoneEnabled ? findHeldTrap(player) : null;
        boolean showExplosionDistance = held == Trap.EXPLOSIVE;
        // The stun cube at the placement point stays visible for stunDurationMs after detection,
        // and only while the zone setting is on.
        boolean showStunRadius = zoneEnabled && stunPos != null && now < stunEndTime;
        if (shape == null && held == null && !showStunRadius) {
            return;
        }

        class_4587 matrices = event.getMatrixStack();
        class_243 cam = client.field_1773.method_19418().method_71156();
        matrices.method_22903();
        // Shapes are given in world coordinates, so the matrix is shifted by the camera position.
        // It is pushed before and popped after, leaving the caller's stack unchanged.
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        DebugShapeRenderer shapes = DebugShapeRenderer.getInstance();
        class_4587.class_4665 entry = shapes.copyEntry(matrices.method_23760());
        int color = getThemeColor();

        // The interpolated position for this frame keeps the previews from jittering between
        // ticks.
        class_243 playerPos = player.method_30950(event.getTickCounter().method_60637(false));
        if (shape != null) {
            renderShape(entry, shape, color);
        }
        if (showStunRadius) {
            renderBox(entry, stunPos, color);
        }
        // The preview cube around the player is drawn only while no placed stun zone is active, so
        // the two never overlap.
        if (held == Trap.STUN && !showStunRadius) {
            renderBox(entry, playerPos, color);
        }
        if (showExplosionDistance) {
            boolean nearFriend = isPlayerNear(playerPos, explosionRadius);
            int circleColor = nearFriend ? okColor : color;
            TrapHelper.drawCircle(entry, playerPos.method_1031(0, 0.1, 0), explosionRadius,
                    circleColor, lineWidth, smokeSetting.isToggled());
        }
        matrices.method_22909();
        // Once the placed zone has expired, its position is dropped so later frames stop testing
        // it.
        if (zoneEnabled && !showStunRadius) {
            stunPos = null;
        }
    }

    /** Строка статуса перезарядки ловушки или {@code null}, если показывать нечего. */
    private String buildStatus(class_1796 cooldowns, Trap trap, long now) {
        long usedAt = trapTimes[trap.ordinal()];
        // 0 marks a type with no recent placement, so no status is built.
        if (usedAt == 0L) {
            return null;
        }
        long elapsed = now - usedAt;
        float seconds = getCooldownSeconds(cooldowns, lastStacks[trap.ordinal()]);
        if (elapsed < reloadWindowMs && seconds != 0.0F) {
            // A negative value means the cooldown could not be read. The time left in the 4 s
            // window is shown instead, so with 1500 ms elapsed it shows 2.5 s.
            if (seconds < 0.0F) {
                seconds = (reloadWindowMs - elapsed) / 1000.0F;
            }
            return Lang.translate(trap.label) + ": "
                    + Lang.translate("перезарядка") + " "
                    + formatSeconds(seconds) + Lang.translate("с");
        }
        // Once the window has passed or the cooldown has ended, the timestamp is reset so the
        // status disappears until the next placement.
        trapTimes[trap.ordinal()] = 0L;
        return null;
    }

    /** Цвет чертежа: свой из выбора или акцент активной темы. */
    private int getThemeColor() {
        if (themeColorSetting.isToggled()) {
            return Client.instance.getThemeManager().getTheme().getAccentColor().getRGB();
        }
        Color custom = ownColor.getColor();
        // The custom colour is forced fully opaque by setting the alpha byte. A null colour falls
        // back to opaque white.
        return custom == null ? 0xFFFFFFFF : custom.getRGB() | 0xFF000000;
    }

    private void renderBox(class_4587.class_4665 entry, class_243 center, int color) {
        // The cube spans 30 blocks on each side, centred on the given point.
        class_238 box = new class_238(center.field_1352 - stunBoxHalf, center.field_1351 - stunBoxHalf,
                center.field_1350 - stunBoxHalf, center.field_1352 + stunBoxHalf, center.field_1351 + stunBoxHalf,
                center.field_1350 + stunBoxHalf);
        int boxColor = isPlayerInBox(box) ? okColor : color;
        if (smokeSetting.isToggled()) {
            TrapHelper.drawOutlinedBox(entry, box, boxColor);
        }
        DebugShapeRenderer.getInstance().renderBoxFull(entry, box, boxColor, lineWidth, true, false, true);
    }

    private static String getLowerText(class_2561 text) {
        // Formatting codes are stripped and the text is lower-cased with Locale.ROOT, so matching
        // does not depend on the system locale. A null result becomes an empty string.
        String plain = ServerMenuGuard.stripFormatting(text.getString());
        return plain == null ? "" : plain.toLowerCase(Locale.ROOT);
    }

    private static Trap getTrapType(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        class_2561 name = stack.method_58694(class_9334.field_49631);
        if (name != null) {
            String text = getLowerText(name);
            // The explosive check runs first, so a name containing both words is classed as
            // explosive. "взрывн" is a substring match, while "стан" must be a whole word.
            if (text.contains("взрывн")) {
                return Trap.EXPLOSIVE;
            }
            if (containsWord(text, "стан")) {
                return Trap.STUN;
            }
        }
        // Without a matching name, the stack is classed by its item type alone.
        for (Trap trap : Trap.values()) {
            if (stack.method_31574(trap.item)) {
                return trap;
            }
        }
        return null;
    }

    private Trap findHeldTrap(class_746 player) {
        // The main hand wins. The offhand is used only when the main hand holds no trap or one
        // whose type is disabled.
        Trap main = getTrapType(player.method_6047());
        if (main != null && isTrapEnabled(main)) {
            return main;
        }
        Trap off = getTrapType(player.method_6079());
        return off != null && isTrapEnabled(off) ? off : null;
    }

    /** Остаток перезарядки в секундах: 0 — её нет, меньше 0 — узнать не удалось. */
    private static float getCooldownSeconds(class_1796 cooldowns, class_1799 stack) {
        if (stack == null) {
            return -1.0F;
        }
        if (!cooldowns.method_7904(stack)) {
            return 0.0F;
        }
        ItemCooldownAccessor accessor = (ItemCooldownAccessor) cooldowns;
        // Cooldown entries are read through the mixin accessors. The remaining ticks are divided
        // by 20 ticks per second, so an end tick of 140 at tick 100 gives 2.0 s. An entry past its
        // end gives 0.
        if (accessor.belrivik$entries().get(cooldowns.method_62836(stack)) instanceof TickWindowAccessor entry) {
            return Math.max(0, entry.belrivik$endTick() - accessor.belrivik$tick()) / 20.0F;
        }
        return -1.0F;
    }

    private boolean isAnyShapeEnabled() {
        return zoneSetting.isToggled() || radiusSetting.isToggled();
    }

    /** Ищет слово целиком, а не как часть другого слова. */
    private static boolean containsWord(String text, String word) {
        // After each rejected hit the search restarts one character later. In "станция стан", the
        // first hit fails on the following letter and the second one matches.
        for (int index = text.indexOf(word); index >= 0; index = text.indexOf(word, index + 1)) {
            int end = index + word.length();
            boolean leftOk = index == 0 || !Character.isLetterOrDigit(text.charAt(index - 1));
            boolean rightOk = end == text.length() || !Character.isLetterOrDigit(text.charAt(end));
            if (leftOk && rightOk) {
                return true;
            }
        }
        return false;
    }

    /**
     * Тип ловушки: определяется по названию предмета, иначе по самому предмету.
     */
    private enum Trap {
        /**
         * The label is shown, translated, in the cooldown status. The item is used for
         * classification when the stack's name gives no match.
         */
        STUN("Стан", class_1802.field_8662),
        EXPLOSIVE("Взрывная трапка", class_1802.field_8882);

        private final String label;
        private final class_1792 item;

        Trap(String label, class_1792 item) {
            this.label = label;
            this.item = item;
        }
    }
}
