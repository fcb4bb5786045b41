/*
 * Keeps a set of rectangular regions learned from the server's replies to the "rg i" command and
 * draws them as boxes. onTick sends the query on a timer once field_1724 has moved, and sendQuery
 * opens a 2.5-second quiet window. onPacketReceive parses every class_7439 packet line by line,
 * and inside that window it may hide the reply or mark the connection as lacking the command.
 * Parsed boxes go into a copy-on-write list capped at 24, which onRender reads. checkWorldChange
 * empties the list when the world instance changes, and pendingName carries a name from one line
 * to a later bounds line.
 */
package app.hud;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7439;

public final class WorldGuardRegions extends Module implements TickHandler, Disableable, PacketListener, KeyListener {
   /**
    * Matched only against the lowercased label before a line's colon (see containsKeyword). Stems
    * such as "регион" also match longer word forms.
    */
   private static final String[] keywords = new String[]{"region", "worldguard", "bounds", "flags", "owners", "members", "priority", "parent", "регион", "границ", "флаг", "владел", "участ", "приорит", "родител", "территор"};
   /**
    * Unlike keywords, these are searched in the whole lowercased line.
    */
   private static final String[] boundsKeywords = new String[]{"bounds", "границ", "коорд"};
   private static final Pattern namePattern;
   private static final Pattern boundsPattern;
   private static final Pattern numberPattern;
   private static final Pattern colorCodePattern;
   private static final int MAX_BOUNDS = 24;
   /**
    * Span limit checked on X and Z only; Y is not limited.
    */
   private static final long MAX_SPAN = 8192L;
   /**
    * Same value as the literal 2500 in sendQuery; the window runs from the moment a query is sent.
    */
   private static final long QUIET_MS = 2500L;
   private final BooleanSetting autoQuerySetting = (new BooleanSetting()).withDisplayName("Авто-запрос").withToggled(true);
   private final BooleanSetting hideReplySetting = (new BooleanSetting()).withDisplayName("Скрывать ответ").withToggled(true);
   private final BooleanSetting fillSetting = (new BooleanSetting()).withDisplayName("Заливка").withToggled(true);
   private final FloatSetting intervalSetting;
   private final FloatSetting thicknessSetting;
   private final ColorSetting colorSetting;
   private final ActionSetting queryButton;
   private final ActionSetting clearButton;
   private final List<WorldGuardRegions.Bounds> bounds;
   /**
    * Start as NaN, so the first movement test in onTick compares NaN, fails, and lets the first
    * query through.
    */
   private double lastX;
   private double lastZ;
   private WeakReference<Object> lastWorld;
   /**
    * Holds the connection that reported the command as unknown. Compared by identity, so a new
    * connection resumes auto-querying.
    */
   private WeakReference<Object> noWorldGuard;
   /**
    * Volatile because it is written from packet handling and read again when a later bounds line
    * arrives.
    */
   private volatile String pendingName;
   private volatile long quietUntil;
   private long lastQueryTime;

   public WorldGuardRegions() {
       super(new ModuleInfo("Regions", ModuleCategory.RENDER, "Отмечает границы регионов WorldGuard, тихо запрашивая /rg i."));
       // Shown as enabled only while auto-query is on.
       this.intervalSetting = (new FloatSetting() {
           @Override
           public final boolean isEnabled() {
               return WorldGuardRegions.this.autoQuerySetting.isToggled();
           }
       }).withDisplayName("Интервал (сек)").withValue(5.0F).withMin(1.0F).withMax(30.0F).withStep(1.0F);
       this.thicknessSetting = (new FloatSetting()).withDisplayName("Толщина").withValue(2.1F).withMin(0.5F).withMax(5.0F).withStep(0.1F);
       this.colorSetting = (new ColorSetting()).withDisplayName("Цвет региона").withColor(new Color(255, 187, 69, 220));
       this.queryButton = new ActionSetting("Запросить /rg i", this::sendQuery);
       this.clearButton = new ActionSetting("Очистить", this::clearBounds);
       this.bounds = new CopyOnWriteArrayList<>();
       this.lastX = Double.NaN;
       this.lastZ = Double.NaN;
       this.lastWorld = new WeakReference<>(null);
       this.noWorldGuard = new WeakReference<>(null);
       this.addSettings(this.autoQuerySetting, this.intervalSetting, this.hideReplySetting, this.fillSetting, this.thicknessSetting, this.colorSetting, this.queryButton, this.clearButton);
   }

   @Override
   public final void onTick(TickEvent event) {
       // Runs first so boxes from a previous world are dropped before any new query.
       this.checkWorldChange();
       if (this.autoQuerySetting.isToggled() && client.field_1724 != null && client.method_1562() != null) {
           // The server on this connection answered that /rg is unknown.
           if (this.noWorldGuard.get() == client.method_1562()) {
               return;
           }

           // The setting is in seconds, so 5 becomes 5000 ms between queries. A manual query also
           // resets this timer.
           if (System.currentTimeMillis() - this.lastQueryTime < (long)(this.intervalSetting.getValue() * 1000.0F)) {
               return;
           }

           double x = client.field_1724.method_23317();
           double z = client.field_1724.method_23321();
           // The position is saved only when a query is sent, so moving at least 2 blocks on
           // either axis since the last query triggers the next one.
           if (Math.abs(x - this.lastX) < (double)2.0F && Math.abs(z - this.lastZ) < (double)2.0F) {
               return;
           }

           this.lastX = x;
           this.lastZ = z;
           this.sendQuery();
       }

   }

   @Override
   public final void onPacketReceive(PacketEvent event) {
       if ((Object) event.getPacket() instanceof class_7439) {
           class_7439 packet = (class_7439)event.getPacket();
           // Strips two-character "§x" formatting codes before any parsing.
           String text = colorCodePattern.matcher(packet.comp_763().getString()).replaceAll("");
           if (!text.isBlank()) {
               boolean quiet = System.currentTimeMillis() < this.quietUntil;
               // Unknown-command replies are recognised only inside the quiet window. The mark
               // stops auto-queries on this connection, while the manual button still calls
               // sendQuery.
               if (quiet && isUnknownCommand(packet.comp_763(), text)) {
                   this.noWorldGuard = new WeakReference<>(client.method_1562());
                   if (this.hideReplySetting.isToggled()) {
                       event.cancel();
                   }

               } else {
                   boolean parsed = false;
                   // Lines go through parseLine in order, because a name line sets pendingName for
                   // a bounds line after it.
                   String[] lines = text.split("\n");
                   int count = lines.length;

                   for(int index = 0; index < count; ++index) {
                       String line = lines[index];
                       if (this.parseLine(line)) {
                           parsed = true;
                       }
                   }

                   // Outside the quiet window replies are still parsed but never hidden. Inside
                   // it, a reply is hidden only if some line was parsed or the whole text is
                   // separator characters.
                   if (quiet && this.hideReplySetting.isToggled() && (parsed || isSeparatorLine(text))) {
                       event.cancel();
                   }

               }
           }
       }
   }

   @Override
   public final void onRender(RenderContextEvent event) {
       if (client.field_1773 != null && !this.bounds.isEmpty()) {
           class_243 cameraPos = client.field_1773.method_19418().method_71156();
           DebugShapeRenderer filter = DebugShapeRenderer.getInstance();
           int color = this.colorSetting.getColor().getRGB();
           float thickness = this.thicknessSetting.getValue();
           boolean fill = this.fillSetting.isToggled();
           Iterator<WorldGuardRegions.Bounds> iterator = this.bounds.iterator();

           while(true) {
               WorldGuardRegions.Bounds region;
               class_238 box;
               do {
                   if (!iterator.hasNext()) {
                       return;
                   }

                   region = iterator.next();
                   // Culled using the box built against class_243.field_1353, then drawn using the
                   // box shifted by cameraPos.
                   box = region.toBox(class_243.field_1353);
               } while(!filter.isBoxVisible(box));

               box = region.toBox(cameraPos);
               filter.renderBoxFull(event.getMatrixStack().method_23760(), box, color, thickness, true, fill, true);
           }
       }
   }

   /**
    * True when every character is a space, dash, equals sign, underscore, newline or box-drawing
    * line; for example "-----" passes and "--a" does not.
    */
   private static boolean isSeparatorLine(String text) {
       for(int index = 0; index < text.length(); ++index) {
           char c = text.charAt(index);
           if (c != ' ' && c != '-' && c != '=' && c != '_' && c != '\n' && c != '─' && c != '═') {
               return false;
           }
       }

       return true;
   }

   /**
    * The structured component check runs first; the lowercased text is matched against fixed
    * English and Russian phrases only when it fails.
    */
   private static boolean isUnknownCommand(class_2561 message, String text) {
       if (hasCommandComponent(message, 0)) {
           return true;
       } else {
           String lower = text.toLowerCase(Locale.ROOT);
           return lower.contains("unknown command") || lower.contains("unknown or incomplete command") || lower.contains("<--[here]") || lower.contains("неизвестная команда");
       }
   }

   // Looks for a translatable "command.*" component up to three levels deep.
   private static boolean hasCommandComponent(class_2561 component, int depth) {
       if (component != null && depth <= 3) {
           if ((Object) component.method_10851() instanceof class_2588) {
               class_2588 translatable = (class_2588)component.method_10851();
               if (translatable.method_11022().startsWith("command.")) {
                   return true;
               }
           }

           Iterator<class_2561> iterator = component.method_10855().iterator();

           class_2561 child;
           do {
               if (!iterator.hasNext()) {
                   return false;
               }

               child = iterator.next();
           } while(!hasCommandComponent(child, depth + 1));

           return true;
       } else {
           return false;
       }
   }

   /**
    * Sends "rg i" through method_45730 with no leading slash. Nothing is sent when method_1562
    * returns null, so the quiet window is not opened then.
    */
   private void sendQuery() {
       class_634 connection = client.method_1562();
       if (connection != null) {
           this.lastQueryTime = System.currentTimeMillis();
           this.quietUntil = this.lastQueryTime + 2500L;
           connection.method_45730("rg i");
       }
   }

   private void clearBounds() {
       this.bounds.clear();
       // Resetting pendingName keeps a name seen before clearing from labelling the next box.
       this.pendingName = null;
   }

   /**
    * Accepts two forms: an arrow pair such as "(1, 64, -3) -> (10, 70, 5)" anywhere in the line,
    * or a keyword-labelled line. For example, "Bounds: 10 64 -20 ~ 30 80 5" matches both keyword
    * lists and yields a box from the first six numbers. Any keyword-labelled line returns true
    * even without a box, so flag or owner lines count as parsed and can be hidden.
    */
   private boolean parseLine(String line) {
       Matcher matcher = boundsPattern.matcher(line);
       if (matcher.find()) {
           String name = this.pendingName;
           this.pendingName = null;
           this.addBounds(name, matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4), matcher.group(5), matcher.group(6));
           return true;
       } else {
           String lower = line.toLowerCase(Locale.ROOT);
           if (!containsKeyword(lower, keywords)) {
               return false;
           } else {
               Matcher nameMatcher = namePattern.matcher(line);
               if (nameMatcher.find()) {
                   this.pendingName = nameMatcher.group(1);
               }

               if (containsAny(lower, boundsKeywords)) {
                   List<String> numbers = extractNumbers(line);
                   // Fewer than six numbers adds nothing and leaves pendingName for a later line;
                   // numbers past the sixth are ignored.
                   if (numbers.size() >= 6) {
                       String name = this.pendingName;
                       this.pendingName = null;
                       this.addBounds(name, numbers.get(0), numbers.get(1), numbers.get(2), numbers.get(3), numbers.get(4), numbers.get(5));
                   }
               }

               return true;
           }
       }
   }

   // Checks only the label before the first ':' of the line.
   private static boolean containsKeyword(String text, String[] words) {
       // 58 is ':'. A colon at index 0 or past index 40 rejects the line, so ordinary chat
       // containing a late colon is not treated as a label.
       int colon = text.indexOf(58);
       if (colon > 0 && colon <= 40) {
           return containsAny(text.substring(0, colon), words);
       } else {
           return false;
       }
   }

   private static boolean containsAny(String text, String[] words) {
       String[] candidates = words;
       int count = words.length;

       for(int index = 0; index < count; ++index) {
           String word = candidates[index];
           if (text.contains(word)) {
               return true;
           }
       }

       return false;
   }

   /**
    * Returns signed integer tokens as strings; for example "x=-5,y=12" gives "-5" and "12".
    * Out-of-range tokens are rejected later by addBounds.
    */
   private static List<String> extractNumbers(String text) {
       ArrayList<String> numbers = new ArrayList<>();
       Matcher matcher = numberPattern.matcher(text);

       while(matcher.find()) {
           numbers.add(matcher.group());
       }

       return numbers;
   }

   private void addBounds(String name, String... values) {
       int[] coords = new int[6];

       for(int index = 0; index < 6; ++index) {
           try {
               // Any token that overflows int aborts the whole box without adding anything.
               coords[index] = Integer.parseInt(values[index]);
           } catch (NumberFormatException e) {
               return;
           }
       }

       // Differences are taken in long so extreme int values cannot overflow. X from 0 to 9000
       // spans 9000, above 8192, and is rejected.
       if (!(Math.abs((long)coords[3] - (long)coords[0]) > 8192L) && !(Math.abs((long)coords[5] - (long)coords[2]) > 8192L)) {
           // Min/max normalise the corners, so they may arrive in either order.
           WorldGuardRegions.Bounds region = new WorldGuardRegions.Bounds(name, Math.min(coords[0], coords[3]), Math.min(coords[1], coords[4]), Math.min(coords[2], coords[5]), Math.max(coords[0], coords[3]), Math.max(coords[1], coords[4]), Math.max(coords[2], coords[5]));
           // A box with the same name (ignoring case) or identical coordinates is replaced, and
           // the new one moves to the end of the list.
           this.bounds.removeIf(region::isDuplicate);
           this.bounds.add(region);

           // Evicts from the front, the oldest entry, until 24 remain; the literal matches
           // MAX_BOUNDS.
           while(this.bounds.size() > 24) {
               this.bounds.remove(0);
           }

       }
   }

   private void checkWorldChange() {
       class_638 world = client.field_1687;
       // Compared by identity; a change to or from null also clears everything.
       if (this.lastWorld.get() != world) {
           this.lastWorld = new WeakReference<>(world);
           this.bounds.clear();
           this.pendingName = null;
           this.lastX = Double.NaN;
           this.lastZ = Double.NaN;
       }
   }

   static {
       // Flag 66 is CASE_INSENSITIVE plus UNICODE_CASE. The lookbehind stops matches inside a
       // longer word, and the capture ends at a quote, guillemet, comma, semicolon, parenthesis or
       // whitespace; "Region: spawn" captures "spawn".
       namePattern = Pattern.compile("(?<!\\p{L})(?:region|name|регион\\p{L}*|название|имя)\\s*[:=]\\s*[\"«]?([^\"»,;()\\s]+)", 66);
       // Groups 1 to 3 are the first corner and 4 to 6 the second. Unlike namePattern, this one is
       // case sensitive.
       boundsPattern = Pattern.compile("\\(\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*\\)\\s*(?:->|-->|→|to|до)\\s*\\(\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*\\)");
       numberPattern = Pattern.compile("-?\\d+");
       colorCodePattern = Pattern.compile("§.");
   }

   private record Bounds(String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
       private Bounds(String name, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
           this.name = name;
           this.minX = minX;
           this.minY = minY;
           this.minZ = minZ;
           this.maxX = maxX;
           this.maxY = maxY;
           this.maxZ = maxZ;
       }

       /**
        * Without a name, or with a differing name, boxes match only on all six coordinates.
        */
       private boolean isDuplicate(WorldGuardRegions.Bounds other) {
           if (this.name != null && this.name.equalsIgnoreCase(other.name)) {
               return true;
           } else {
               return this.minX == other.minX && this.minY == other.minY && this.minZ == other.minZ && this.maxX == other.maxX && this.maxY == other.maxY && this.maxZ == other.maxZ;
           }
       }

       /**
        * Max coordinates are inclusive block indices, so 1 is added to cover the full last block;
        * minX 10 and maxX 12 give a box from 10 to 13.
        */
       private class_238 toBox(class_243 offset) {
           return new class_238((double)this.minX - offset.field_1352, (double)this.minY - offset.field_1351, (double)this.minZ - offset.field_1350, (double)this.maxX + (double)1.0F - offset.field_1352, (double)this.maxY + (double)1.0F - offset.field_1351, (double)this.maxZ + (double)1.0F - offset.field_1350);
       }

   }
}
