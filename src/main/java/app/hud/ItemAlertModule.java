/*
 * Sorts item stacks into seven kinds and, for each kind, tints matching slots and posts a chat
 * line when one is picked up. kindOf is the single classifier: the hotbar overlay (RenderEvent),
 * the open-container overlay (SlotRenderContext) and the pickup path all map a stack through
 * kindOf and then entryFor to an Entry. That Entry's three settings decide whether to draw,
 * whether to report and in what colour. Pickup packets are passed to client.execute, and
 * onItemPickup then reads the world and the last-pickup fields. The name filter is parsed lazily
 * and cached in two volatile fields keyed by the raw query text.
 */
package app.hud;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2775;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

import org.joml.Matrix4f;

public final class ItemAlertModule extends Module implements EventHandler, EventListener, ModuleListener, KeyListener {

    private final BooleanGroupSetting markInventory;
    private final BooleanGroupSetting pickupReport;
    private final TextSetting nameFilter;
    private final FloatSetting glowOpacity;
    private final BooleanSetting markHotbar;
    private final BooleanSetting stackWarning;
    /**
     * The two booleans are the defaults for inventory marking and pickup reporting. For example,
     * pearls start marked but not reported, and crystals start with neither.
     */
    private final Entry totemEntry = new Entry(Kind.TOTEM, true, true);
    private final Entry foodEntry = new Entry(Kind.FOOD, true, true);
    private final Entry pearlEntry = new Entry(Kind.PEARL, true, false);
    private final Entry crystalEntry = new Entry(Kind.CRYSTAL, false, false);
    private final Entry netheriteEntry = new Entry(Kind.NETHERITE, true, true);
    private final Entry enchantedEntry = new Entry(Kind.ENCHANTED, false, false);
    private final Entry namedEntry = new Entry(Kind.NAMED, false, false);
    /**
     * Indexed by Kind.ordinal() in entryFor, so the array built in the constructor must keep the
     * Kind declaration order.
     */
    private final Entry[] entries;
    /**
     * The name and time of the last reported pickup, used to collapse repeated pickups of one item
     * into a single chat line.
     */
    private String lastPickupName = "";
    private long lastPickupTime;
    /**
     * Cache for the name filter: namedNeedles holds the trimmed, lower-cased comma-separated parts
     * of the text in namedWordsSource.
     */
    private volatile String namedWordsSource;
    private volatile List<String> namedNeedles;
    /**
     * Static, so it is shared by every instance; it maps an item to its lower-cased toString text
     * for the netherite substring test.
     */
    private static final Map<class_1792, String> nameCache = new ConcurrentHashMap<>();

    public ItemAlertModule() {
        super(new ModuleInfo("ItemAlert", ModuleCategory.UTIL, "Подсвечивает ценные и донатные предметы в инвентаре и пишет в чат о подобранном."));
        this.entries = new Entry[]{this.totemEntry, this.foodEntry, this.pearlEntry, this.crystalEntry, this.netheriteEntry, this.enchantedEntry, this.namedEntry};
        this.namedNeedles = List.of();
        this.namedWordsSource = "";
        // Both groups hold the entries' own BooleanSetting objects, so toggling a box in a group
        // is the same state that kindOf's callers test.
        this.markInventory = new BooleanGroupSetting().withDisplayName("Отмечать в инвентаре").setSettings(this.totemEntry.inventoryMarkSetting, this.foodEntry.inventoryMarkSetting, this.pearlEntry.inventoryMarkSetting, this.crystalEntry.inventoryMarkSetting, this.netheriteEntry.inventoryMarkSetting, this.enchantedEntry.inventoryMarkSetting, this.namedEntry.inventoryMarkSetting);
        this.pickupReport = new BooleanGroupSetting().withDisplayName("Сообщать о подборе").setSettings(this.totemEntry.pickupAlertSetting, this.foodEntry.pickupAlertSetting, this.pearlEntry.pickupAlertSetting, this.crystalEntry.pickupAlertSetting, this.netheriteEntry.pickupAlertSetting, this.enchantedEntry.pickupAlertSetting, this.namedEntry.pickupAlertSetting);
        this.nameFilter = new TextSetting() {
            @Override
            public final boolean isEnabled() {
                // The filter text is shown only while named items are marked or reported, the only
                // paths that read it.
                return ItemAlertModule.this.namedEntry.inventoryMarkSetting.isToggled() || ItemAlertModule.this.namedEntry.pickupAlertSetting.isToggled();
            }
        }.withDisplayName("Слова в имени").withText("");
        // A percentage turned into an alpha byte as round(255 * value / 100); the default 45 gives
        // 114.75, rounded to 115.
        this.glowOpacity = new FloatSetting().withDisplayName("Прозрачность подсветки").withValue(45.0F).withMin(5.0F).withMax(100.0F).withStep(5.0F);
        this.markHotbar = new BooleanSetting().withDisplayName("Отмечать в хотбаре").withToggled(true);
        this.stackWarning = new BooleanSetting().withDisplayName("Одна строка на стак").withToggled(true);
        this.addSettings(this.markInventory, this.pickupReport);
        Entry[] allEntries = this.entries;
        int count = allEntries.length;

        // Adds one colour setting per entry in Kind order, between the two groups and the
        // remaining settings.
        for(int i = 0; i < count; ++i) {
            Entry e = allEntries[i];
            this.addSettings(e.colorSetting);
        }

        this.addSettings(this.nameFilter, this.markHotbar, this.glowOpacity, this.stackWarning);
    }

    private Entry entryFor(Kind kind) {
        // A null kind, meaning an unclassified stack, yields a null entry, which every caller
        // treats as nothing to draw or report.
        return kind == null ? null : this.entries[kind.ordinal()];
    }

    private Kind kindOf(class_1799 stack) {
        // The checks run in a fixed order and the first match wins, so a netherite item that is
        // also enchanted counts as NETHERITE. A null or empty stack gives null.
        if (stack != null && !stack.method_7960()) {
            if (stack.method_31574(class_1802.field_8288)) {
                return Kind.TOTEM;
            } else if (!stack.method_31574(class_1802.field_8367) && !stack.method_31574(class_1802.field_8463)) {
                if (stack.method_31574(class_1802.field_8634)) {
                    return Kind.PEARL;
                } else if (!stack.method_31574(class_1802.field_8301) && !stack.method_31574(class_1802.field_8281)) {
                    if (this.isNetherite(stack)) {
                        return Kind.NETHERITE;
                    } else if (stack.method_31574(class_1802.field_8598)) {
                        return Kind.ENCHANTED;
                    } else {
                        // A stack counts as ENCHANTED when component field_49633 is present and
                        // non-empty, even if its item is not field_8598.
                        class_9304 ench = stack.method_58694(class_9334.field_49633);
                        if (ench != null && !ench.method_57543()) {
                            return Kind.ENCHANTED;
                        } else {
                            // NAMED is reached only when no earlier kind matched, so the name
                            // filter never reclassifies totems, food and so on.
                            return this.hasMatchingName(stack) ? Kind.NAMED : null;
                        }
                    }
                } else {
                    return Kind.CRYSTAL;
                }
            } else {
                return Kind.FOOD;
            }
        } else {
            return null;
        }
    }

    private boolean isNetherite(class_1799 stack) {
        // The three listed items match directly; any other item matches if its cached text
        // contains "netherite".
        if (!stack.method_31574(class_1802.field_8833) && !stack.method_31574(class_1802.field_22020) && !stack.method_31574(class_1802.field_22021)) {
            String id = cachedItemName(stack.method_7909());
            return id.contains("netherite");
        } else {
            return true;
        }
    }

    private boolean hasMatchingName(class_1799 stack) {
        // A stack without a value for component field_49631 never matches. A blank filter accepts
        // every stack that has one; otherwise any non-empty needle found in the name is enough.
        // For example, the query "sword, ,Rare" gives the needles sword, an empty one and rare.
        // The empty needle is skipped, and the name "My RARE pick" matches through rare.
        class_2561 custom = stack.method_58694(class_9334.field_49631);
        if (custom == null) {
            return false;
        } else {
            String query = this.nameFilter.getText();
            if (query != null && !query.isBlank()) {
                String name = custom.getString();
                Iterator iterator = this.parseNeedles(query).iterator();

                String part;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    part = (String)iterator.next();
                } while(part.isEmpty() || !containsIgnoreCase(name, part));

                return true;
            } else {
                return true;
            }
        }
    }

    private List<String> parseNeedles(String query) {
        // Reparses only when the text differs from the cached source. Needles are stored before
        // the source string, so a reader that sees the new source also sees its needles. A query
        // such as "a,,b" yields an empty middle needle, which hasMatchingName skips.
        if (!query.equals(this.namedWordsSource)) {
            List<String> parts = new ArrayList();
            String[] split = query.split(",");
            int count = split.length;

            for(int i = 0; i < count; ++i) {
                String part = split[i];
                parts.add(part.trim().toLowerCase(Locale.ROOT));
            }

            this.namedNeedles = parts;
            this.namedWordsSource = query;
            return parts;
        }

        return this.namedNeedles;
    }

    // The needle is expected in lower case already; only the haystack is lowered.
    private static boolean containsIgnoreCase(String haystack, String needle) {
        int hayLen = haystack.length();
        int needleLen = needle.length();
        // An empty needle, or one longer than the haystack, is never found. Otherwise each start
        // position where the needle fits is tested, first character then the rest. For haystack
        // "Rare" and needle "ar", position 1 matches 'a' and then 'r', so the result is true.
        if (needleLen != 0 && needleLen <= hayLen) {
            char first = needle.charAt(0);

            for(int i = 0; i + needleLen <= hayLen; ++i) {
                if (Character.toLowerCase(haystack.charAt(i)) == first) {
                    int j;
                    for(j = 1; j < needleLen && Character.toLowerCase(haystack.charAt(i + j)) == needle.charAt(j); ++j) {
                    }

                    if (j == needleLen) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private static String cachedItemName(class_1792 item) {
        // On a miss the text is computed and stored; two threads missing at once just store the
        // same string.
        String id = nameCache.get(item);
        if (id == null) {
            id = item.toString().toLowerCase(Locale.ROOT);
            nameCache.put(item, id);
        }

        return id;
    }

    @Override
    public final void handle(RenderEvent event) {
        if (this.markHotbar.isToggled()) {
            if (client.field_1724 != null) {
                class_1661 inv = client.field_1724.method_31548();
                Matrix4f pose = MatrixUtil.poseMatrix(event.getGuiContext());
                // The same alpha formula as the container overlay, so both overlays share one
                // opacity.
                int glowAlpha = Math.round(255.0F * this.glowOpacity.getValue() / 100.0F);

                // Slots 0-8 are the hotbar, slot 9 stands for the offhand.
                for(int slot = 0; slot <= 9; ++slot) {
                    // Slots with no recorded position in PoseStore are skipped. getSlotThird gives
                    // the square's side, and getSlotFirst and getSlotSecond give where it is
                    // drawn.
                    if (PoseStore.isSlotSet(slot)) {
                        class_1799 stack = slot == 9 ? client.field_1724.method_6079() : inv.method_5438(slot);
                        Entry entry = this.entryFor(this.kindOf(stack));
                        if (entry != null && entry.inventoryMarkSetting.isToggled()) {
                            Color base = entry.colorSetting.getColor();
                            if (base != null) {
                                float second = PoseStore.getSlotThird(slot);
                                // Keeps the setting's RGB but replaces its alpha with the opacity
                                // value.
                                Color color = new Color(base.getRed(), base.getGreen(), base.getBlue(), glowAlpha);
                                WidgetFactory.createPanel().setSize(new Dimensions(second, second)).setShape(new CornerRadius(3.0F)).setScale(1.0F).setColor(new Palette(color)).build().render(pose, PoseStore.getSlotFirst(slot), PoseStore.getSlotSecond(slot));
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public final void handle(SlotRenderContext event) {
        // Runs only while the current screen is a class_465. It walks the field_7761 slots of its
        // method_17577 and skips those where method_7682 is false.
        if (client.field_1755 instanceof class_465) {
            class_465<?> inv = (class_465)client.field_1755;
            class_332 context = event.getGraphics();
            int alpha = Math.round(255.0F * this.glowOpacity.getValue() / 100.0F);
            int x = event.getXOffset();
            int y = event.getYOffset();
            Iterator iterator = inv.method_17577().field_7761.iterator();

            while(true) {
                class_1735 slot;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    slot = (class_1735)iterator.next();
                } while(!slot.method_7682());

                Entry entry = this.entryFor(this.kindOf(slot.method_7677()));
                if (entry != null && entry.inventoryMarkSetting.isToggled()) {
                    Color base = entry.colorSetting.getColor();
                    if (base != null) {
                        // Puts the opacity in the top byte and keeps the low 24 RGB bits. FOOD's
                        // default 0xFF6A5C with alpha 115 (0x73) gives 0x73FF6A5C.
                        int color = alpha << 24 | base.getRGB() & 16777215;
                        int sx = x + slot.field_7873;
                        int sy = y + slot.field_7872;
                        // Fills a 16 by 16 rectangle at the event's offset plus the slot's own
                        // coordinates.
                        context.method_25294(sx, sy, sx + 16, sy + 16, color);
                    }
                }
            }
        }
    }

    @Override
    public final void onPacket(PacketEvent packet) {
        if (packet.getPacket() instanceof class_2775) {
            class_2775 collect = (class_2775)packet.getPacket();
            // The handler only captures the packet here; player, world and enabled state are all
            // checked later, when the queued task runs.
            client.execute(() -> {
                this.onItemPickup(collect);
            });
        }
    }

    private void onItemPickup(class_2775 packet) {
        if (client.field_1724 != null && client.field_1687 != null && this.isEnabled()) {
            // Reacts only when method_11912 equals the local player's method_5628, and only if the
            // entity with id method_11915 is a class_1542 in the world.
            if (packet.method_11912() == client.field_1724.method_5628()) {
                if (client.field_1687.method_8469(packet.method_11915()) instanceof class_1542 itemEntity) {
                    class_1799 stack = itemEntity.method_6983();
                    Entry entry = this.entryFor(this.kindOf(stack));
                    if (entry != null && entry.pickupAlertSetting.isToggled()) {
                        String name = stack.method_7964().getString();
                        // Reported counts are at least 1, and a count is appended as " xN" only
                        // when it is above 1.
                        int count = Math.max(1, packet.method_11911());
                        long now = System.currentTimeMillis();
                        // The same item picked up again within 1.5 s only refreshes the timer.
                        if (this.stackWarning.isToggled() && name.equals(this.lastPickupName) && now - this.lastPickupTime < 1500L) {
                            // A suppressed repeat still moves the timer, so pickups of the same
                            // name less than 1.5 s apart stay silent for as long as they keep
                            // coming.
                            this.lastPickupTime = now;
                        } else {
                            // Repeats are matched by display name, so two different items with the
                            // same name are treated as one.
                            this.lastPickupName = name;
                            this.lastPickupTime = now;
                            Chat.sendMessage("Вы подняли " + name + (count > 1 ? " x" + count : ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * The display name labels a kind's settings and the colour is its default tint; the
     * declaration order fixes the ordinals that entryFor uses.
     */
    public static enum Kind {
        TOTEM("Тотемы", new Color(255, 196, 64)),
        FOOD("Чарки и яблоки", new Color(255, 106, 92)),
        PEARL("Жемчуг", new Color(96, 226, 190)),
        CRYSTAL("Кристаллы и обсидиан", new Color(196, 122, 255)),
        NETHERITE("Незерит и элитры", new Color(120, 158, 255)),
        ENCHANTED("Зачарованное", new Color(214, 116, 255)),
        NAMED("Именованное", new Color(255, 236, 120));

        private final String displayName;
        private final Color color;

        private Kind(String displayName, Color color) {
            this.displayName = displayName;
            this.color = color;
        }

        public final String getDisplayName() {
            return this.displayName;
        }
    }

    /**
     * One kind's three settings. The colour setting is shown only while that kind's inventory
     * marking is on.
     */
    private final class Entry {
        private final BooleanSetting inventoryMarkSetting;
        private final BooleanSetting pickupAlertSetting;
        private final ColorSetting colorSetting;

        private Entry(Kind kind, boolean defaultInventory, boolean defaultNotify) {
            this.inventoryMarkSetting = new BooleanSetting().withDisplayName(kind.getDisplayName()).withToggled(defaultInventory);
            this.pickupAlertSetting = new BooleanSetting().withDisplayName(kind.getDisplayName()).withToggled(defaultNotify);
            this.colorSetting = (new ColorSetting() {
                @Override
                public final boolean isEnabled() {
                    return Entry.this.inventoryMarkSetting.isToggled();
                }
            }).withDisplayName("Цвет: " + kind.getDisplayName().toLowerCase(Locale.ROOT)).withColor(kind.color);
        }
    }
}
