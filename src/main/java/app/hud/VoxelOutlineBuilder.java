/*
 * Turns a set of block positions into outline geometry: a quad for each block face whose neighbour
 * is not in the set, and a line segment for each cell edge on the shape's silhouette. fromBlocks
 * fills the occupied set first, because face culling, edge tests and vertex shifting all read it,
 * then emits faces, then edges. Faces are pushed outward along their normal by cellSize, and edge
 * endpoints are moved per axis by cellSize through quantizedVertex, whose results are memoized in
 * vertexCache and dropped once building ends. Results are left in the public quads, edges and
 * occupied fields.
 */
package app.hud;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;

@Environment(value=EnvType.CLIENT)
public final class VoxelOutlineBuilder {
    /**
     * Each entry holds four corners in world coordinates, already offset by cellSize.
     */
    public final List<class_243[]> quads = new ArrayList<class_243[]>();
    private final Long2ObjectOpenHashMap<class_243> vertexCache;
    /**
     * Each entry is a two-element start/end pair.
     */
    public final List<class_243[]> edges = new ArrayList<class_243[]>();
    public final LongOpenHashSet occupied;
    /**
     * Distance of the outward shift for faces and edge vertices. With zero, faces lie on block
     * boundaries and vertices are returned unshifted and uncached.
     */
    private final double cellSize;

    // Pushes a corner towards the empty side of the surrounding cells by cellSize.
    private class_243 quantizedVertex(int x, int y, int z) {
        if (this.cellSize == 0.0) {
            return new class_243(x, y, z);
        }
        long key = class_2338.method_10064(x, y, z);
        class_243 cached = this.vertexCache.get(key);
        if (cached != null) {
            return cached;
        }
        // The eight cells touching corner (x,y,z) have minimum corners at offsets -1 or 0 on each
        // axis. Each empty one adds +1 on an axis where its offset is 0 and -1 where it is -1, and
        // the sign of the sum picks the shift direction. Example: at the minimum corner of a lone
        // block, x gets 3 from the empty offset-0 cells and -4 from the offset -1 cells, giving
        // -1, so x moves to x - cellSize, away from the block. A zero sum leaves that axis
        // unshifted.
        int offsets = 0;
        int offsets2 = 0;
        int offsets3 = 0;
        for (int oi = -1; oi <= 0; ++oi) {
            for (int oj = -1; oj <= 0; ++oj) {
                for (int ok = -1; ok <= 0; ++ok) {
                    if (this.isOccupied(x + oi, y + oj, z + ok)) continue;
                    offsets += (oi == 0 ? 1 : -1);
                    offsets2 += (oj == 0 ? 1 : -1);
                    offsets3 += (ok == 0 ? 1 : -1);
                }
            }
        }
        class_243 retval = new class_243((double)x + (double)Integer.signum(offsets) * this.cellSize, (double)y + (double)Integer.signum(offsets2) * this.cellSize, (double)z + (double)Integer.signum(offsets3) * this.cellSize);
        this.vertexCache.put(key, retval);
        return retval;
    }

    /**
     * (i,j,k) is the face normal: all four corners shift by normal times cellSize. For example, a
     * bottom face at y=5 with cellSize 0.01 ends up at y=4.99.
     */
    private void addQuad(int i, int j, int k, int x1, int y1, int z1, int x2, int y2, int z2, int x3, int y3, int z3, int x4, int y4, int z4) {
        double sx = (double)i * this.cellSize;
        double sy = (double)j * this.cellSize;
        double sz = (double)k * this.cellSize;
        this.quads.add(new class_243[]{new class_243((double)x1 + sx, (double)y1 + sy, (double)z1 + sz), new class_243((double)x2 + sx, (double)y2 + sy, (double)z2 + sz), new class_243((double)x3 + sx, (double)y3 + sy, (double)z3 + sz), new class_243((double)x4 + sx, (double)y4 + sy, (double)z4 + sz)});
    }

    /**
     * An empty collection yields empty quads and edges. The size is used only to presize the sets
     * and maps.
     */
    public static VoxelOutlineBuilder fromBlocks(Collection<class_2338> blocks, double cellSize) {
        VoxelOutlineBuilder builder = new VoxelOutlineBuilder(cellSize, blocks.size());
        for (class_2338 block : blocks) {
            builder.occupied.add(block.method_10063());
        }
        // This second pass must follow the complete fill, or a face between two blocks would be
        // emitted whenever the neighbour had not been added yet.
        for (class_2338 block : blocks) {
            builder.addExposedFaces(block);
        }
        builder.collectEdges(blocks);
        // The cache is no longer needed here, because the edges already hold the vertex objects.
        builder.vertexCache.clear();
        return builder;
    }

    /**
     * For each block, i is the axis an edge runs along and (j,k) pick one of the four parallel
     * edges, giving twelve edges per block. Each edge is named by its lower endpoint; for i=0 that
     * is (bx, by+j, bz+k).
     */
    private void collectEdges(Collection<class_2338> blocks) {
        int n = blocks.size();
        LongOpenHashSet[] edgeSeen = new LongOpenHashSet[]{new LongOpenHashSet(n), new LongOpenHashSet(n), new LongOpenHashSet(n)};
        for (class_2338 block : blocks) {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j <= 1; ++j) {
                    for (int k = 0; k <= 1; ++k) {
                        int x = block.method_10263() + (i == 0 ? 0 : j);
                        int y = block.method_10264() + (i == 1 ? 0 : (i == 0 ? j : k));
                        int z = block.method_10260() + (i == 2 ? 0 : k);
                        // One set per axis means an edge shared by several blocks is tested and
                        // added only once; add returns false when the key is already present.
                        if (!edgeSeen[i].add(class_2338.method_10064(x, y, z))) continue;
                        if (!this.isSilhouetteEdge(i, x, y, z)) continue;
                        this.addEdge(i, x, y, z);
                    }
                }
            }
        }
    }

    /**
     * The far endpoint lies one unit along longAxis. Both ends go through quantizedVertex, so
     * edges meeting at a corner share the same shifted vertex.
     */
    private void addEdge(int longAxis, int x, int y, int z) {
        class_243 start = this.quantizedVertex(x, y, z);
        class_243 end = this.quantizedVertex(x + (longAxis == 0 ? 1 : 0), y + (longAxis == 1 ? 1 : 0), z + (longAxis == 2 ? 1 : 0));
        this.edges.add(new class_243[]{start, end});
    }

    /**
     * Checks the six neighbours in this order: below, above, -z, +z, -x, +x. A face is added only
     * when the neighbour across it is not occupied.
     */
    private void addExposedFaces(class_2338 b) {
        int minX = b.method_10263();
        int minY = b.method_10264();
        int minZ = b.method_10260();
        int maxX = minX + 1;
        int maxY = minY + 1;
        int maxZ = minZ + 1;
        if (!this.occupied.contains(class_2338.method_10064((int)minX, (int)(minY - 1), (int)minZ))) {
            this.addQuad(0, -1, 0, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ);
        }
        if (!this.occupied.contains(class_2338.method_10064((int)minX, (int)(minY + 1), (int)minZ))) {
            this.addQuad(0, 1, 0, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        }
        if (!this.occupied.contains(class_2338.method_10064((int)minX, (int)minY, (int)(minZ - 1)))) {
            this.addQuad(0, 0, -1, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        }
        if (!this.occupied.contains(class_2338.method_10064((int)minX, (int)minY, (int)(minZ + 1)))) {
            this.addQuad(0, 0, 1, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ);
        }
        if (!this.occupied.contains(class_2338.method_10064((int)(minX - 1), (int)minY, (int)minZ))) {
            this.addQuad(-1, 0, 0, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ);
        }
        if (!this.occupied.contains(class_2338.method_10064((int)(minX + 1), (int)minY, (int)minZ))) {
            this.addQuad(1, 0, 0, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
        }
    }

    private boolean isOccupied(int x, int y, int z) {
        return this.occupied.contains(class_2338.method_10064((int)x, (int)y, (int)z));
    }

    // An edge is visible when the four cells around it are not a flat or fully filled arrangement.
    private boolean isSilhouetteEdge(int longAxis, int x, int y, int z) {
        boolean a00;
        boolean b;
        boolean a;
        boolean b2;
        // The four cells read here are those offset by -1 or 0 on the two axes perpendicular to
        // longAxis, i.e. the cells that share this edge.
        switch (longAxis) {
            case 0: {
                a = this.isOccupied(x, y - 1, z - 1);
                b = this.isOccupied(x, y - 1, z);
                a00 = this.isOccupied(x, y, z - 1);
                b2 = this.isOccupied(x, y, z);
                break;
            }
            case 1: {
                a = this.isOccupied(x - 1, y, z - 1);
                b = this.isOccupied(x - 1, y, z);
                a00 = this.isOccupied(x, y, z - 1);
                b2 = this.isOccupied(x, y, z);
                break;
            }
            default: {
                a = this.isOccupied(x - 1, y - 1, z);
                b = this.isOccupied(x - 1, y, z);
                a00 = this.isOccupied(x, y - 1, z);
                b2 = this.isOccupied(x, y, z);
            }
        }
        int count = (a ? 1 : 0) + (b ? 1 : 0) + (a00 ? 1 : 0) + (b2 ? 1 : 0);
        // A count of 1 or 3 is an outer or inner corner. A count of 2 gives an edge only when a
        // and b2, the diagonally opposite pair, are equal, meaning the filled cells sit
        // diagonally. Two side-by-side cells form a flat surface with no edge, and 0 or 4 give
        // none.
        return count == 1 || count == 3 || count == 2 && a == b2;
    }

    /**
     * expectedBlocks only presizes the occupied set and the vertex cache.
     */
    private VoxelOutlineBuilder(double cellSize, int expectedBlocks) {
        this.cellSize = cellSize;
        this.occupied = new LongOpenHashSet(expectedBlocks);
        this.vertexCache = new Long2ObjectOpenHashMap(expectedBlocks);
    }
}
