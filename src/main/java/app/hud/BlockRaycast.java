/*
 * Answers line-of-sight questions on an integer block grid, asking a caller-supplied Occluder
 * whether each cell blocks sight. isSegmentVisible walks a segment cell by cell with a
 * grid-traversal loop. isBoxVisible reduces a box to fifteen sample points: the centre, six face
 * centres and eight corners. It checks each point through isLineVisible, which tries the main
 * origin and then the optional alternate origin. All members are static and keep no state between
 * calls.
 */
package app.hud;

public final class BlockRaycast {
   /**
    * Caps the boundary crossings per segment. The loop below uses the same literal 512, so a
    * segment that needs more crossings is reported visible.
    */
   private static final int MAX_STEPS = 512;

   private BlockRaycast() {
   }

   // Walks the block grid from the start point to the end point and reports whether no opaque block lies in between.
   public static boolean isSegmentVisible(BlockRaycast.Occluder occluder, double fromX, double fromY, double fromZ, double toX, double toY, double toZ) {
       int blockX = floorToBlock(fromX);
       int blockY = floorToBlock(fromY);
       int blockZ = floorToBlock(fromZ);
       int endX = floorToBlock(toX);
       int endY = floorToBlock(toY);
       int endZ = floorToBlock(toZ);
       // A segment that starts and ends in one cell is visible without asking the occluder.
       if (blockX == endX && blockY == endY && blockZ == endZ) {
           return true;
       } else {
           double dx = toX - fromX;
           double dy = toY - fromY;
           double dz = toZ - fromZ;
           // Direction sign per axis. A zero means that axis is never stepped, so its delta and
           // next fractions stay infinite and never win the comparison.
           int stepX = dx > (double) 0.0F ? 1 : (dx < (double) 0.0F ? -1 : 0);
           int stepY = dy > (double) 0.0F ? 1 : (dy < (double) 0.0F ? -1 : 0);
           int stepZ = dz > (double) 0.0F ? 1 : (dz < (double) 0.0F ? -1 : 0);
           // Fraction of the segment needed to cross one whole block on each axis.
           double deltaX = stepX == 0 ? Double.POSITIVE_INFINITY : (double) 1.0F / Math.abs(dx);
           double deltaY = stepY == 0 ? Double.POSITIVE_INFINITY : (double) 1.0F / Math.abs(dy);
           double deltaZ = stepZ == 0 ? Double.POSITIVE_INFINITY : (double) 1.0F / Math.abs(dz);
           // Fraction of the segment at which the next block boundary is reached on each axis.
           double nextX = stepX == 0 ? Double.POSITIVE_INFINITY : ((stepX > 0 ? (double) blockX + (double) 1.0F - fromX : fromX - (double) blockX) * deltaX);
           // Example on X: fromX=2.3 and dx=4 give deltaX=0.25 and nextX=(3-2.3)*0.25=0.175. With
           // dx=-4 instead, nextX=(2.3-2)*0.25=0.075.
           double nextY = stepY == 0 ? Double.POSITIVE_INFINITY : ((stepY > 0 ? (double) blockY + (double) 1.0F - fromY : fromY - (double) blockY) * deltaY);
           double nextZ = stepZ == 0 ? Double.POSITIVE_INFINITY : ((stepZ > 0 ? (double) blockZ + (double) 1.0F - fromZ : fromZ - (double) blockZ) * deltaZ);

           // Each pass crosses the nearest boundary on exactly one axis. On a tie between X and Y
           // the Y branch runs, and a tie with Z steps Z, so a path through an edge or corner
           // enters an extra neighbouring cell.
           for (int step = 0; step < 512; step++) {
               double progress;
               if (nextX < nextY) {
                   if (nextX < nextZ) {
                       progress = nextX;
                       blockX += stepX;
                       nextX += deltaX;
                   } else {
                       progress = nextZ;
                       blockZ += stepZ;
                       nextZ += deltaZ;
                   }
               } else if (nextY < nextZ) {
                   progress = nextY;
                   blockY += stepY;
                   nextY += deltaY;
               } else {
                   progress = nextZ;
                   blockZ += stepZ;
                   nextZ += deltaZ;
               }

               // The end cell is matched before the opaque check, so neither the start cell nor
               // the end cell is ever passed to the occluder; only cells strictly between them
               // are.
               if (blockX == endX && blockY == endY && blockZ == endZ) {
                   return true;
               }

               // Once the boundary just crossed lies at or past the end point (fraction 1), the
               // segment is finished even if rounding kept the indices from matching the end cell.
               if (progress >= (double) 1.0F) {
                   return true;
               }

               if (occluder.opaque(blockX, blockY, blockZ)) {
                   return false;
               }
           }

           return true;
       }
   }

   // Tests the box centre, the face centres and the corners (slightly inset) against the origin and the optional second origin.
   public static boolean isBoxVisible(BlockRaycast.Occluder occluder, double originX, double originY, double originZ, double altX, double altY, double altZ, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
       // A NaN altX means there is no second origin; the other alt coordinates are then ignored.
       double sizeX = maxX - minX;
       double sizeY = maxY - minY;
       double sizeZ = maxZ - minZ;
       double centerX = (minX + maxX) * (double) 0.5F;
       double centerY = (minY + maxY) * (double) 0.5F;
       double centerZ = (minZ + maxZ) * (double) 0.5F;
       boolean hasAlt = !Double.isNaN(altX);
       // The centre is tried first, and any visible sample point ends the search with true.
       if (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, centerX, centerY, centerZ)) {
           return true;
       } else {
           // Each inset is the smaller of 0.1 and a tenth of the size. A 0.5-wide box gets 0.05, a
           // 3-wide box gets 0.1. This keeps face and corner points inside the box rather than on
           // its faces.
           double insetX = Math.min(0.1, sizeX * 0.1);
           double insetY = Math.min(0.1, sizeY * 0.1);
           double insetZ = Math.min(0.1, sizeZ * 0.1);
           double lowX = minX + insetX;
           double highX = maxX - insetX;
           double lowY = minY + insetY;
           double highY = maxY - insetY;
           double lowZ = minZ + insetZ;
           double highZ = maxZ - insetZ;
           // Order is top and bottom face centres, the X faces, the Z faces, then the eight
           // corners. False comes back only when all fifteen points are blocked from every origin
           // tried.
           return isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, centerX, highY, centerZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, centerX, lowY, centerZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, lowX, centerY, centerZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, highX, centerY, centerZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, centerX, centerY, lowZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, centerX, centerY, highZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, lowX, lowY, lowZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, highX, lowY, lowZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, lowX, highY, lowZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, highX, highY, lowZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, lowX, lowY, highZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, highX, lowY, highZ) ? true : (isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, lowX, highY, highZ) ? true : isLineVisible(occluder, originX, originY, originZ, altX, altY, altZ, hasAlt, highX, highY, highZ)))))))))))));
       }
   }

   /**
    * The alternate origin is tried only when the main origin's segment is blocked and hasAlt is
    * set.
    */
   private static boolean isLineVisible(BlockRaycast.Occluder occluder, double originX, double originY, double originZ, double altX, double altY, double altZ, boolean hasAlt, double targetX, double targetY, double targetZ) {
       if (isSegmentVisible(occluder, originX, originY, originZ, targetX, targetY, targetZ)) {
           return true;
       } else {
           return hasAlt && isSegmentVisible(occluder, altX, altY, altZ, targetX, targetY, targetZ);
       }
   }

   /**
    * The int cast truncates toward zero, so negative fractions need one subtracted. For -0.5, 0
    * becomes -1; for -2.0, -2 is kept because the value is not below it.
    */
   private static int floorToBlock(double value) {
       int truncated = (int)value;
       return value < (double)truncated ? truncated - 1 : truncated;
   }

   /**
    * Called with each intermediate cell's integer coordinates; returning true stops the walk with
    * "not visible".
    */
   public interface Occluder {
       boolean opaque(int x, int y, int z);
   }
}
