/*
 * Keeps one static list of waypoints, read once from a JSON file on the first call that needs it
 * and rewritten in full after every change. The add and remove methods match entries by name and
 * by the server and dimension strings from getCurrentServer and getCurrentDimension. Each frame,
 * onRender draws a fading vertical line above each visible waypoint, and onEvent projects a point
 * just above it through WorldProjection to place a text label. isVisible applies the same world,
 * server and distance filters to both passes.
 */
package app.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5611;
import net.minecraft.class_642;

import org.joml.Matrix4f;

public final class Waypoints extends Module implements ClientAccess, TickHandler, KeyListener {

    /**
     * Set before the file is read, so loading is tried once per run even if it fails.
     */
    private static boolean initialized = false;
    private static final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private final BooleanSetting onlyThisWorld = new BooleanSetting().withDisplayName("Только текущий мир").withToggled(true);
    private final BooleanSetting onlyThisServer = new BooleanSetting().withDisplayName("Только текущий сервер").withToggled(true);
    private final BooleanSetting showCoords = new BooleanSetting().withDisplayName("Координаты в подписи").withToggled(false);
    private final BooleanSetting showRays = new BooleanSetting().withDisplayName("Луч метки").withToggled(true);
    /**
     * The anonymous subclass ties this slider's enabled state to the ray toggle.
     */
    private final FloatSetting rayHeight = new FloatSetting() {
        @Override public boolean isEnabled() { return showRays.isToggled(); }
    }.withDisplayName("Высота луча").withValue(12.0F).withMin(2.0F).withMax(64.0F).withStep(1.0F);
    private final FloatSetting renderDistance = new FloatSetting().withDisplayName("Дальность меток").withValue(256.0F).withMin(16.0F).withMax(2048.0F).withStep(16.0F);
    private final BooleanSetting showDistance = new BooleanSetting().withDisplayName("Дистанция в подписи").withToggled(true);
    private final BooleanGroupSetting displaySettings = new BooleanGroupSetting().withDisplayName("Что показывать").setSettings(onlyThisWorld, onlyThisServer, showCoords, showDistance);
    private final FloatSetting textSize = new FloatSetting().withDisplayName("Размер текста").withValue(6.6F).withMin(4.0F).withMax(14.0F).withStep(0.2F);
    private final ColorSetting defaultColor = new ColorSetting().withDisplayName("Цвет по умолчанию").withColor(new Color(120, 200, 255));

    /**
     * Static, so every instance and the static API share one list; the mutating methods
     * synchronize on the class.
     */
    private static final List<Waypoint> waypoints = new ArrayList<>();
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public Waypoints() {
        super(new ModuleInfo("Waypoints", ModuleCategory.WAYPOINTS, "Свои метки в мире: команда .wp, подпись с дистанцией и луч до точки."));
        addSettings(displaySettings, renderDistance, textSize, showRays, rayHeight, defaultColor);
        setEnabledSilently(true);
    }

    // ==================== RENDER ====================
    @Override
    public void onRender(RenderContextEvent e) {
        // Triggers the one-time file read, since rendering may be the first code to touch the
        // list.
        loadWaypoints();
        if (!showRays.isToggled() || waypoints.isEmpty() || client.field_1724 == null) return;
        class_4587 ms = e.getMatrixStack();
        class_243 cam = client.field_1773.method_19418().method_71156();
        // Translating by the negated camera position lets addLine take absolute waypoint
        // coordinates; the pop at the end balances this push, and the early return above happens
        // before it.
        ms.method_22903();
        ms.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4587.class_4665 mat = DebugShapeRenderer.getInstance().copyEntry(ms.method_23760());
        for (Waypoint wp : waypoints) {
            if (!isVisible(wp)) continue;
            int color = wp.color;
            class_243 base = wp.getPos();
            class_243 top = base.method_1031(0, rayHeight.getValue(), 0); // по умолчанию высота луча 12
            // Alpha runs from 210 at the base to 0 at the top, so the line fades upward; a
            // waypoint at y 64 with height 12 ends at y 76.
            DebugShapeRenderer.getInstance().addLine(mat, base, top, ColorUtils.withAlpha(color, 210), ColorUtils.withAlpha(color, 0), 1.6F, true);
        }
        ms.method_22909();
    }

    @Override
    public void onEvent(RenderEvent e) {
        loadWaypoints();
        if (waypoints.isEmpty() || client.field_1724 == null) return;
        Matrix4f mat = MatrixUtil.poseMatrix(e.getGuiGraphics());
        float scale = textSize.getValue();
        for (Waypoint wp : waypoints) {
            if (!isVisible(wp)) continue;
            class_243 labelPos = wp.getPos().method_1031(0, 1.2, 0);
            class_5611 scr = WorldProjection.project(labelPos.field_1352, labelPos.field_1351, labelPos.field_1350);
            // Points behind the camera come back with x equal to Float.MAX_VALUE and are skipped,
            // as is a null result.
            if (scr == null || scr.comp_5231() == Float.MAX_VALUE) continue;
            StringBuilder sb = new StringBuilder(wp.name);
            // Distance is rounded to whole blocks, so a waypoint named home 37.6 blocks away reads
            // "home  38м"; coordinates follow after two more spaces when enabled.
            if (showDistance.isToggled()) sb.append("  ").append(Math.round(wp.getPos().method_1022(client.field_1724.method_73189()))).append("м");
            if (showCoords.isToggled()) sb.append("  ").append(Math.round(wp.x)).append(' ').append(Math.round(wp.y)).append(' ').append(Math.round(wp.z));
            String text = sb.toString();
            float w = FontHolder.font.get().getWidth(text, scale);
            // Stored colors hold only RGB bits, so full opacity is forced here.
            int argb = 0xFF000000 | wp.color;
            // Subtracting half the text width centers the label on the projected point.
            WidgetFactory.createSlider().setIcon(FontHolder.font.get()).setText(text).setColor(argb).setWidth(scale).setHeight(0.05F).build().draw(mat, scr.comp_5231() - w / 2f, scr.comp_5232());
        }
    }

    /**
     * An empty dimension or server string passes its filter in any world; with a render distance
     * of 256, a point 300 blocks away is hidden even if the other filters pass.
     */
    private boolean isVisible(Waypoint wp) {
        if (client.field_1724 == null) return false;
        if (onlyThisWorld.isToggled() && !wp.dimension.isEmpty() && !wp.dimension.equals(getCurrentDimension())) return false;
        if (onlyThisServer.isToggled() && !wp.server.isEmpty() && !wp.server.equals(getCurrentServer())) return false;
        return wp.getPos().method_1022(client.field_1724.method_73189()) <= renderDistance.getValue();
    }

    // ==================== API ====================
    public static List<Waypoint> getWaypoints() { loadWaypoints(); return waypoints; }

    /**
     * Drops the alpha byte: the default 120, 200, 255 gives 0xFF78C8FF from getRGB and 0x78C8FF
     * here, the same fallback the loader uses.
     */
    public final int getDefaultColorRgb() {
        return defaultColor.getColor().getRGB() & 0xFFFFFF;
    }

    /**
     * Replaces any waypoint with the same name, ignoring case, in the current server and
     * dimension, so names stay unique per world; the new entry takes the current world's strings
     * and the file is rewritten at once.
     */
    public static synchronized Waypoint addWaypoint(String name, class_243 pos, int color) {
        loadWaypoints();
        waypoints.removeIf(w -> w.name.equalsIgnoreCase(name) && w.server.equals(getCurrentServer()) && w.dimension.equals(getCurrentDimension()));
        Waypoint nw = new Waypoint(name, pos.field_1352, pos.field_1351, pos.field_1350, getCurrentDimension(), getCurrentServer(), color);
        waypoints.add(nw); saveWaypoints(); return nw;
    }

    /**
     * Matches by identity or by equal name (case-sensitive), server, dimension and exact
     * coordinates, so an equal copy also works; the file is rewritten only when something was
     * removed.
     */
    public static synchronized boolean removeWaypoint(Waypoint wp) {
        loadWaypoints();
        boolean rem = waypoints.removeIf(w -> w == wp || (w.name.equals(wp.name) && w.server.equals(wp.server) && w.dimension.equals(wp.dimension) && w.x == wp.x && w.y == wp.y && w.z == wp.z));
        if (rem) saveWaypoints(); return rem;
    }

    /**
     * Unlike removeWaypoint, the name match ignores case and is limited to the current server and
     * dimension.
     */
    public static synchronized boolean removeWaypointByName(String name) {
        loadWaypoints();
        boolean rem = waypoints.removeIf(w -> w.name.equalsIgnoreCase(name) && w.server.equals(getCurrentServer()) && w.dimension.equals(getCurrentDimension()));
        if (rem) saveWaypoints(); return rem;
    }

    public static synchronized int removeCurrentWorldWaypoints() {
        loadWaypoints();
        int before = waypoints.size();
        waypoints.removeIf(w -> w.server.equals(getCurrentServer()) && w.dimension.equals(getCurrentDimension()));
        int removed = before - waypoints.size();
        if (removed > 0) saveWaypoints(); return removed;
    }

    // ==================== STORAGE ====================
    public static synchronized void loadWaypoints() {
        if (initialized) return; initialized = true;
        // saveWaypoints builds this same path.
        Path file = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("waypoints.json");
        // A missing file leaves the list empty without marking a failure, so the first save simply
        // creates it.
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement el = JsonParser.parseReader(reader);
            if (el.isJsonNull()) return;
            if (!el.isJsonArray()) { loadFailed = true; return; }
            for (JsonElement e : el.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                // Missing dimension or server become empty strings, which isVisible treats as
                // matching every world; name and coordinates are required.
                waypoints.add(new Waypoint(
                    o.get("name").getAsString(),
                    o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                    o.has("dimension") ? o.get("dimension").getAsString() : "",
                    o.has("server") ? o.get("server").getAsString() : "",
                    o.has("color") ? o.get("color").getAsInt() : 0x78C8FF));
            }
        } catch (Exception ex) {
            // Any read or parse error, such as an entry without a name, flags the file as broken;
            // entries added before the error stay in the list.
            loadFailed = true;
        }
    }

    // Файл не удалось прочитать — перед перезаписью нужно сохранить его копию
    private static boolean loadFailed = false;

    // Копия битого файла рядом с ним; без копии перезапись разрешена, только если файла уже нет
    private static boolean backupBrokenFile(Path file) {
        // The copy is named after the file plus .broken- and a yyyyMMdd-HHmmss timestamp;
        // Files.copy without replace options fails if that name exists, and the result then
        // depends only on whether the original is gone.
        Path backup = file.resolveSibling(file.getFileName() + ".broken-" + LocalDateTime.now().format(timeFormat));
        try { Files.copy(file, backup); return true; }
        catch (IOException e) { return Files.notExists(file); }
    }

    public static synchronized void saveWaypoints() {
        // Loading first puts entries already on disk in the list before the file is replaced.
        loadWaypoints();
        Path config = class_310.method_1551().field_1697.toPath().resolve("BelriVik").resolve("waypoints.json");
        // After a failed load the broken file is copied aside first; if that fails while the file
        // still exists nothing is written, and the flag is cleared only after a successful copy.
        if (loadFailed) {
            if (!backupBrokenFile(config)) { return; }
            loadFailed = false;
        }
        JsonArray arr = new JsonArray();
        for (Waypoint wp : waypoints) {
            JsonObject o = new JsonObject();
            // Every field is written on each save, so entries loaded without dimension, server or
            // color gain the defaults on disk.
            o.addProperty("name", wp.name); o.addProperty("x", wp.x); o.addProperty("y", wp.y); o.addProperty("z", wp.z);
            o.addProperty("dimension", wp.dimension); o.addProperty("server", wp.server); o.addProperty("color", wp.color);
            arr.add(o);
        }
        // An IOException here is caught and the in-memory list stays as it is.
        try { FileIO.writeAtomically(config, gson.toJson(arr).getBytes(StandardCharsets.UTF_8)); }
        catch (IOException e) { }
    }

    public static String getCurrentDimension() {
        class_310 mc = class_310.method_1551();
        // Empty when no world is loaded; waypoints added then get an empty dimension and show in
        // every dimension.
        if (mc.field_1687 == null) return "";
        return mc.field_1687.method_27983().method_29177().toString();
    }

    public static String getCurrentServer() {
        class_642 s = class_310.method_1551().method_1558();
        // Falls back to "singleplayer" when method_1558 gives nothing or its field_3761 is null.
        return s != null && s.field_3761 != null ? s.field_3761 : "singleplayer";
    }

    /**
     * Immutable waypoint record; empty dimension or server strings act as wildcards in isVisible.
     */
    public static final class Waypoint {
        public final String name; public final double x, y, z; public final String dimension; public final int color; public final String server;
        public Waypoint(String name, double x, double y, double z, String dimension, String server, int color) {
            this.name = name; this.x = x; this.y = y; this.z = z; this.dimension = dimension; this.server = server; this.color = color;
        }
        public class_243 getPos() { return new class_243(x, y, z); }
        public String getDimensionLabel() {
            // Lowercased substring tests, nether before end; minecraft:the_end maps to энд, and
            // anything matching neither maps to оверворлд.
            String d = dimension.toLowerCase(Locale.ROOT);
            if (d.contains("nether")) return "незер";
            if (d.contains("end")) return "энд";
            return "оверворлд";
        }
    }
}
