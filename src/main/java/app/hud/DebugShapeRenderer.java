/*
 * Queues debug lines and quads in four lists, sorted by each call's depthTest flag, and writes
 * them out when flush runs, with helpers for frustum checks, distance fading and turning boxes or
 * block shapes into queued edges and faces. flush rebuilds a camera-relative entry from cameraPos
 * and identityEntry, drains every list into its layer and clears it, and primitives queued with a
 * null entry pick up that entry when emitted. One instance comes from getInstance, and its caches,
 * scratch vectors and camera fields are shared by every caller.
 */
package app.hud;

import BelriVik.Mixins.Access.IWorldRendererMixin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_3532;
import net.minecraft.class_3545;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class DebugShapeRenderer implements ClientAccess {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static DebugShapeRenderer instance;

    public static DebugShapeRenderer getInstance() {
        if (instance == null) {
            instance = new DebugShapeRenderer();
        }
        return instance;
    }

    /**
     * renderLivingEntity returns without drawing while either lightCoords or lightmap is null.
     */
    @Nullable
    public class_11659 lightCoords;
    @Nullable
    public class_12075 lightmap;

    /**
     * Read by createCameraEntry, getDistanceFade and isWithinDistance; it keeps
     * class_243.field_1353 until a caller assigns it.
     */
    public class_243 cameraPos = class_243.field_1353;
    private static final int MAX_CACHE_SIZE = 256;
    // Insertion-ordered cache that drops the oldest shape once it grows past MAX_CACHE_SIZE
    private final Map<class_265, List<class_238>> shapeBoxCache = new LinkedHashMap<>(64, 0.75f, false) {
        // LinkedHashMap calls this after each put; with the access-order flag false, reading a
        // shape does not move it, so a shape read every frame is still evicted after 256 newer
        // ones.
        @Override
        protected boolean removeEldestEntry(Map.Entry<class_265, List<class_238>> eldest) {
            return size() > MAX_CACHE_SIZE;
        }
    };

    /**
     * A null entry is replaced by resolveEntry when the line is emitted, so it follows the camera
     * entry of the flush that draws it.
     */
    @Environment(EnvType.CLIENT)
    public record Line(class_4587.class_4665 entry, class_243 start, class_243 end, int colorStart, int colorEnd,
            float width) {
        public final class_4587.class_4665 getEntry() {
            return this.entry;
        }

        public final class_243 getEnd() { return end; }

        public final class_243 getStart() { return start; }
        public final int getColorStart() { return colorStart; }

        public final float getWidth() { return width; }

        public final int getColorEnd() { return colorEnd; }
    }

    /**
     * Components x, y, w, z are corners one to four in that order, the same order addQuad passes
     * them.
     */
    @Environment(EnvType.CLIENT)
    public record Quad(class_4587.class_4665 entry, class_243 x, class_243 y, class_243 w, class_243 z, int color) {
        public final class_243 getCorner2() {
            return this.y;
        }

        public final class_243 getCorner1() { return x; }

        public final class_4587.class_4665 getEntry() { return entry; }

        public final class_243 getCorner4() { return z; }

        public final int getColor() { return color; }

        public final class_243 getCorner3() {
            return this.w;
        }
    }

    /**
     * depthTest true sends primitives to depthLines and depthQuads, false to linesOccluded and
     * occludedQuads; only flush empties these lists.
     */
    public final List<Line> linesOccluded = new ArrayList<>();
    public final List<Line> depthLines = new ArrayList<>();
    public final List<Quad> depthQuads = new ArrayList<>();
    public final List<Quad> occludedQuads = new ArrayList<>();

    public DebugShapeRenderer() {
        this.cameraPos = class_243.field_1353;
    }

    /**
     * Reused by every emitLineComponents call; method_56820 writes the normal into normalScratch,
     * so the next line overwrites it.
     */
    private final Vector3f directionScratch = new Vector3f();
    private final Vector3f normalScratch = new Vector3f();

    /**
     * Public and not final: createCameraEntry and copyEntry copy its matrices, so reassigning it
     * changes later flushes and addLineWithEntry(null).
     */
    public class_4587.class_4665 identityEntry = new class_4587().method_23760();

    private class_4587.class_4665 cameraEntry = null;

    /**
     * cameraEntry is rebuilt first so a cameraPos change since the last flush applies now; quads
     * drain before lines, and the depthTest-false list before the depthTest one.
     */
    public final void flush() {
        this.cameraEntry = createCameraEntry();

        class_4597.class_4598 consumers = client.method_22940().method_23000();

        // getGlowType and getFlatType get true for the lists filled when depthTest is false.
        flushQuads(this.occludedQuads, consumers, RenderTypes.getGlowType(true));
        flushQuads(this.depthQuads, consumers, RenderTypes.getGlowType(false));
        flushLines(this.linesOccluded, consumers, RenderTypes.getFlatType(true));
        flushLines(this.depthLines, consumers, RenderTypes.getFlatType(false));
    }

    /**
     * Draws the entity through the renderer client.method_1561() returns for it, with matrices
     * moved to pos and turned by yaw.
     */
    public final void renderLivingEntity(class_1297 entity, class_243 pos, float yaw, int light, class_4587 matrices, float tickDelta) {
        class_11659 light2 = this.lightCoords;
        class_12075 lm = this.lightmap;
        if (light2 == null || lm == null) return;
        if (!(entity instanceof class_1309 living)) return;

        // Paired with method_22909 below, which runs even when no renderer or state is found, so
        // the calls on matrices stay balanced.
        matrices.method_22903();
        matrices.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));

        class_897 renderer = client.method_1561().method_3953(entity);
        if (renderer != null) {
            class_10017 state = renderer.method_62425(living, tickDelta);
            if (state != null) {
                renderer.method_3936(state, matrices, light2, lm);
            }
        }
        matrices.method_22909();
    }

    // Copies the identity entry and shifts it so world coordinates become camera-relative
    private class_4587.class_4665 createCameraEntry() {
        class_4587 matrices = new class_4587();
        matrices.method_23760().method_23761().set(this.identityEntry.method_23761());
        matrices.method_23760().method_23762().set(this.identityEntry.method_23762());
        // With cameraPos (100, 64, -20), a world point (101, 65, -20) ends up at (1, 1, 0), hence
        // the negated components.
        matrices.method_22904(-this.cameraPos.field_1352, -this.cameraPos.field_1351, -this.cameraPos.field_1350);
        return matrices.method_23760();
    }

    /**
     * Fallback for null entries: the latest flush's camera entry, or identityEntry before the
     * first flush.
     */
    private class_4587.class_4665 resolveEntry() {
        return this.cameraEntry != null ? this.cameraEntry : this.identityEntry;
    }

    private class_4587.class_4665 cloneEntry(class_4587.class_4665 entry) {
        class_4587 temp = new class_4587();
        temp.method_23760().method_23761().set(entry.method_23761());
        temp.method_23760().method_23762().set(entry.method_23762());
        return temp.method_23760();
    }

    /**
     * Null becomes a copy of identityEntry, not of the camera entry, so the result is never null
     * and resolveEntry never applies to it.
     */
    public final class_4587.class_4665 copyEntry(class_4587.class_4665 entry) {
        return cloneEntry(entry != null ? entry : this.identityEntry);
    }

    public static boolean shouldRenderFull() {
        return !QuadRenderer.isCheapMode();
    }

    public final void emitLineVec(class_4587.class_4665 entry, class_4588 consumer, class_243 start, class_243 end, int colorStart, int colorEnd, float width) {
        emitLineComponents(entry, consumer, (float) start.field_1352, (float) start.field_1351, (float) start.field_1350, (float) end.field_1352, (float) end.field_1351, (float) end.field_1350, colorStart, colorEnd, width);
    }

    public final void emitLineVectors(class_4587.class_4665 entry, class_4588 consumer, Vector3f start, Vector3f end, int colorStart, int colorEnd, float width) {
        emitLineComponents(entry, consumer, start.x, start.y, start.z, end.x, end.y, end.z, colorStart, colorEnd, width);
    }

    /**
     * Writes two vertices straight into consumer, one per end with its own color, sharing one
     * normal and width; the direction runs from end to start, is divided by method_15355 of its
     * squared length, then method_56820 maps it through entry.
     */
    public final void emitLineComponents(class_4587.class_4665 entry, class_4588 consumer, float startX, float startY, float startZ, float endX, float endY, float endZ, int colorStart, int colorEnd, float width) {
        if (entry == null) {
            entry = resolveEntry();
        }

        Vector3f direction = this.directionScratch.set(startX - endX, startY - endY, startZ - endZ);
        float lengthSq = direction.lengthSquared();
        direction.div(class_3532.method_15355(lengthSq));
        Vector3f normal = entry.method_56820(direction.x, direction.y, direction.z, this.normalScratch);

        consumer.method_22918(entry.method_23761(), startX, startY, startZ).method_39415(colorStart).method_22914(normal.x, normal.y, normal.z).method_75298(width);
        consumer.method_22918(entry.method_23761(), endX, endY, endZ).method_39415(colorEnd).method_22914(normal.x, normal.y, normal.z).method_75298(width);
    }

    /**
     * An empty list returns before method_73477, so its layer gets no buffer request or
     * method_22994 call; a filled list is cleared after emitting so each primitive is drawn by one
     * flush.
     */
    private void flushLines(List<Line> lines, class_4597.class_4598 consumers, class_1921 layer) {
        if (lines.isEmpty()) {
            return;
        }

        class_4588 consumer = consumers.method_73477(layer);

        for (Line line : lines) {
            emitLineVec(
                line.getEntry(),
                consumer,
                line.getStart(),
                line.getEnd(),
                line.getColorStart(),
                line.getColorEnd(),
                line.getWidth()
            );
        }

        lines.clear();
        consumers.method_22994(layer);
    }

    /**
     * Mirrors flushLines: skip when empty, emit all quads into one buffer, clear, then call
     * method_22994.
     */
    private void flushQuads(List<Quad> quads, class_4597.class_4598 consumers, class_1921 layer) {
        if (quads.isEmpty()) {
            return;
        }

        class_4588 consumer = consumers.method_73477(layer);

        for (Quad quad : quads) {
            emitQuadVertices(
                quad.getEntry(),
                consumer,
                quad.getCorner1(),
                quad.getCorner2(),
                quad.getCorner3(),
                quad.getCorner4(),
                quad.getColor()
            );
        }

        quads.clear();
        consumers.method_22994(layer);
    }

    /**
     * Keeps entry by reference, so a null one resolves at flush time and a non-null one is read
     * then, with any changes made after queuing.
     */
    public final void addLine(class_4587.class_4665 entry, class_243 start, class_243 end, int colorStartValue, int colorEndValue, float lineWidth, boolean depthTest) {
        Line line = new Line(entry, start, end, colorStartValue, colorEndValue, lineWidth);
        if (depthTest) {
            this.depthLines.add(line);
        } else {
            this.linesOccluded.add(line);
        }
    }

    /**
     * Snapshots entry through copyEntry at queue time; a null entry becomes an identityEntry copy,
     * so these lines skip the camera shift that null-entry lines from addLine get.
     */
    public final void addLineWithEntry(class_4587.class_4665 entry, class_243 start, class_243 end, int colorStartValue, int colorEndValue, float lineWidth, boolean depthTest) {
        class_4587.class_4665 resolvedEntry = copyEntry(entry);
        Line line = new Line(resolvedEntry, start, end, colorStartValue, colorEndValue, lineWidth);
        if (depthTest) {
            this.depthLines.add(line);
        } else {
            this.linesOccluded.add(line);
        }
    }

    public final void addLineDefault(class_243 start, class_243 end, int colorValue, float width, boolean depthTest) { addLine(null, start, end, colorValue, colorValue, width, depthTest); }

    // The names the drawing callers use for the queue and emit methods above.

    public final void addLineCoords(class_4587.class_4665 entry, double startX, double startY, double startZ, double endX, double endY, double endZ, int colorValue, float width, boolean depthTest) {
        addLine(entry, new class_243(startX, startY, startZ), new class_243(endX, endY, endZ), colorValue, colorValue, width, depthTest);
    }

    public final void addLineCoordsWithEntry(class_4587.class_4665 entry, double startX, double startY, double startZ, double endX, double endY, double endZ, int colorValue, float width, boolean depthTest) {
        addLineWithEntry(entry, new class_243(startX, startY, startZ), new class_243(endX, endY, endZ), colorValue, colorValue, width, depthTest);
    }

    /**
     * The corners keep their order through to emitQuadVertices, which writes them as four
     * consecutive vertices; renderBoxFull lists them around each face.
     */
    public final void addQuad(class_4587.class_4665 entry, class_243 corner1, class_243 corner2, class_243 corner3, class_243 corner4, int colorValue, boolean depthTest) {
        Quad quad = new Quad(entry, corner1, corner2, corner3, corner4, colorValue);
        if (depthTest) {
            this.depthQuads.add(quad);
        } else {
            this.occludedQuads.add(quad);
        }
    }

    /**
     * Writes immediately instead of queuing, passing the whole entry with each Vector3f corner to
     * method_61032.
     */
    public final void emitQuad(class_4587.class_4665 entry, class_4588 consumer, Vector3f corner1, Vector3f corner2, Vector3f corner3, Vector3f corner4, int color) {
        if (entry == null) {
            entry = resolveEntry();
        }

        consumer.method_61032(entry, corner1).method_39415(color);
        consumer.method_61032(entry, corner2).method_39415(color);
        consumer.method_61032(entry, corner3).method_39415(color);
        consumer.method_61032(entry, corner4).method_39415(color);
    }

    /**
     * Casts each double to float and uses only entry's method_23761 matrix; unlike lines, no
     * normal is written.
     */
    public final void emitQuadVertices(class_4587.class_4665 entry, class_4588 consumer, class_243 corner1, class_243 corner2, class_243 corner3, class_243 corner4, int color) {
        if (entry == null) {
            entry = resolveEntry();
        }

        Matrix4f matrix = entry.method_23761();
        consumer.method_22918(matrix, (float)corner1.field_1352, (float)corner1.field_1351, (float)corner1.field_1350).method_39415(color);
        consumer.method_22918(matrix, (float)corner2.field_1352, (float)corner2.field_1351, (float)corner2.field_1350).method_39415(color);
        consumer.method_22918(matrix, (float)corner3.field_1352, (float)corner3.field_1351, (float)corner3.field_1350).method_39415(color);
        consumer.method_22918(matrix, (float)corner4.field_1352, (float)corner4.field_1351, (float)corner4.field_1350).method_39415(color);
    }

    /**
     * A null box counts as hidden; with no frustum from the world renderer every box counts as
     * visible, so nothing is culled.
     */
    public final boolean isBoxVisible(class_238 box) {
        if (box == null) return false;
        class_4604 frustum = ((IWorldRendererMixin) client.field_1769).getFrustum();
        return (frustum == null) || frustum.method_23093(box);
    }

    public final boolean isBlockVisible(class_2338 pos) {
        if (pos == null) return false;
        // Tests the cell from pos to pos plus one on each axis: pos (3, -2, 7) gives (3, -2, 7) to
        // (4, -1, 8).
        return isBoxVisible(new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1.0, pos.method_10264() + 1.0, pos.method_10260() + 1.0));
    }

    public final boolean isEntityVisible(@Nullable class_1297 entity) {
        if (entity == null) return false;
        return isBoxVisible(entity.method_5829().method_1014(0.5));
    }

    // Full alpha within 16 blocks, fading linearly to a quarter at 64 blocks
    public final float getDistanceFade(@Nullable class_1297 entity) {
        // Null returns 1.0 unscaled; cheap mode halves every other result, so the far floor
        // becomes 0.125.
        if (entity == null) return 1.0f;
        float base = QuadRenderer.isCheapMode() ? 0.5f : 1.0f;
        double distSq = entity.method_5707(this.cameraPos);
        if (distSq <= 256.0) {
            return base;
        }
        if (distSq >= 4096.0) {
            return 0.25f * base;
        }
        // Linear between squared distances 256 and 4096: distSq 2176 gives (2176 - 256) / 3840 =
        // 0.5, so 1 - 0.375 = 0.625 times base; at 4096 it meets the 0.25 floor.
        return (float)(1.0 - 0.75 * ((distSq - 256.0) / 3840.0)) * base;
    }

    public final boolean isWithinDistance(@Nullable class_1297 entity, double maxDistance) {
        if (entity == null) return false;
        // Zero or negative maxDistance means no limit.
        if (maxDistance <= 0.0) return true;
        double distSq = entity.method_5707(this.cameraPos);
        // Compared squared: maxDistance 10 accepts distSq up to 100.
        return distSq <= maxDistance * maxDistance;
    }

    public final void renderBox(class_238 box, int color, float width, boolean edges, boolean faces, boolean depthTest) {
        renderBoxFull(null, box, color, width, edges, faces, depthTest);
    }

    public final void renderBoxDefault(class_238 box, int color, float width) {
        // depthTest false, so the parts go to linesOccluded and occludedQuads.
        renderBox(box, color, width, true, true, false);
    }

    public final void renderBoxFull(class_4587.class_4665 entry, class_238 box, int color, float width, boolean edges, boolean faces, boolean depthTest) {
        // Bounds come from box.method_1014(0.001), not box itself.
        class_238 inflated = box.method_1014(0.001);
        double x1 = inflated.field_1323;
        double y1 = inflated.field_1322;
        double z1 = inflated.field_1321;
        double x2 = inflated.field_1320;
        double y2 = inflated.field_1325;
        double z2 = inflated.field_1324;

        // Six faces in the order y1, z1, x2, z2, x1, y2, corners going around each rectangle, e.g.
        // the y1 face runs (x1,z1), (x2,z1), (x2,z2), (x1,z2); faces use
        // ColorUtils.withAlpha(color, 25), edges the plain color.
        if (faces) {
            int faceColor = ColorUtils.withAlpha(color, 25);
            addQuad(entry, new class_243(x1, y1, z1), new class_243(x2, y1, z1), new class_243(x2, y1, z2), new class_243(x1, y1, z2), faceColor, depthTest);
            addQuad(entry, new class_243(x1, y1, z1), new class_243(x1, y2, z1), new class_243(x2, y2, z1), new class_243(x2, y1, z1), faceColor, depthTest);
            addQuad(entry, new class_243(x2, y1, z1), new class_243(x2, y2, z1), new class_243(x2, y2, z2), new class_243(x2, y1, z2), faceColor, depthTest);
            addQuad(entry, new class_243(x1, y1, z2), new class_243(x2, y1, z2), new class_243(x2, y2, z2), new class_243(x1, y2, z2), faceColor, depthTest);
            addQuad(entry, new class_243(x1, y1, z1), new class_243(x1, y1, z2), new class_243(x1, y2, z2), new class_243(x1, y2, z1), faceColor, depthTest);
            addQuad(entry, new class_243(x1, y2, z1), new class_243(x1, y2, z2), new class_243(x2, y2, z2), new class_243(x2, y2, z1), faceColor, depthTest);
        }

        // Twelve edges, each queued once: four in the y1 plane, four from y1 to y2, four in the y2
        // plane.
        if (edges) {
            addLineCoords(entry, x1, y1, z1, x2, y1, z1, color, width, depthTest);
            addLineCoords(entry, x2, y1, z1, x2, y1, z2, color, width, depthTest);
            addLineCoords(entry, x2, y1, z2, x1, y1, z2, color, width, depthTest);
            addLineCoords(entry, x1, y1, z2, x1, y1, z1, color, width, depthTest);
            addLineCoords(entry, x1, y1, z2, x1, y2, z2, color, width, depthTest);
            addLineCoords(entry, x1, y1, z1, x1, y2, z1, color, width, depthTest);
            addLineCoords(entry, x2, y1, z2, x2, y2, z2, color, width, depthTest);
            addLineCoords(entry, x2, y1, z1, x2, y2, z1, color, width, depthTest);
            addLineCoords(entry, x1, y2, z1, x2, y2, z1, color, width, depthTest);
            addLineCoords(entry, x2, y2, z1, x2, y2, z2, color, width, depthTest);
            addLineCoords(entry, x2, y2, z2, x1, y2, z2, color, width, depthTest);
            addLineCoords(entry, x1, y2, z2, x1, y2, z1, color, width, depthTest);
        }
    }

    public final void renderShapeDefault(class_2338 blockPos, class_265 shape, int color, float width) {
        renderShape(blockPos, shape, color, width, true, false);
    }

    public final void renderShape(class_2338 blockPos, class_265 shape, int color, float width, boolean faces, boolean depthTest) {
        // Computes the box list with method_1090 only on a miss, storing it as returned; the put
        // may evict the oldest cached shape.
        List<class_238> boxes = shapeBoxCache.get(shape);
        if (boxes == null) {
            boxes = shape.method_1090();
            shapeBoxCache.put(shape, boxes);
        }
        for (int i = 0; i < boxes.size(); i++) {
            // Each box is shifted by blockPos via method_996 and culled alone, so only visible
            // boxes are queued, each with edges on.
            class_238 offsetBox = boxes.get(i).method_996(blockPos);
            if (isBoxVisible(offsetBox)) {
                renderBox(offsetBox, color, width, true, faces, depthTest);
            }
        }
    }

    // Per shape: its boxes and its edge segments, both relative to the block origin
    private final Map<class_265, class_3545<List<class_238>, List<Line>>> segmentCache =
        new LinkedHashMap<>(64, 0.75f, false) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<class_265, class_3545<List<class_238>, List<Line>>> eldest) {
                return size() > MAX_CACHE_SIZE;
            }
        };

    public final void renderShapeCached(class_2338 blockPos, class_265 shape, int color, float width, boolean faces, boolean depthTest) {
        // Culls once on the whole block cell, unlike renderShape's per-box test; a visible cell
        // queues every part of the shape.
        if (!isBoxVisible(new class_238(blockPos))) return;

        // Cached boxes and segments stay block-relative; this offset is added with method_997 and
        // method_1019 on each call.
        class_243 offset = class_243.method_24954(blockPos);

        class_3545<List<class_238>, List<Line>> cached = segmentCache.get(shape);
        if (cached == null) {
            // Segments from method_1104 become Lines with null entry, zero colors and width; only
            // start and end are read later, and color and width come from each call.
            List<Line> lines = new ArrayList<>();
            shape.method_1104((x1, y1, z1, x2, y2, z2) ->
                    lines.add(new Line(null, new class_243(x1, y1, z1), new class_243(x2, y2, z2), 0, 0, 0.0f)));
            cached = new class_3545<>(shape.method_1090(), lines);
            segmentCache.put(shape, cached);
        }

        // edges false keeps box outlines out; the shape's own segments below form the outline.
        if (faces) {
            List<class_238> boxes = cached.method_15442();
            for (int i = 0; i < boxes.size(); i++) {
                renderBox(boxes.get(i).method_997(offset), color, width, false, true, depthTest);
            }
        }

        List<Line> lines = cached.method_15441();
        // Each segment is shifted into two new class_243 values, leaving the cached Lines
        // unchanged.
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            addLineDefault(line.getStart().method_1019(offset), line.getEnd().method_1019(offset), color, width, depthTest);
        }
    }

    /**
     * Returns a new vector from v2 toward v1 scaled the same way as in emitLineComponents; both
     * inputs stay untouched.
     */
    public final Vector3f normalizedDifference(Vector3f v1, Vector3f v2) {
        Vector3f diff = new Vector3f(v1).sub(v2);
        float lengthSq = diff.lengthSquared();
        return diff.div(class_3532.method_15355(lengthSq));
    }
}
