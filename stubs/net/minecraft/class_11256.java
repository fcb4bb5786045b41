// Stand-in for the game's class_11256 (a special GUI element's render state); not served, so written here from the mod's calls (WardrobeRenderer).
package net.minecraft;

public interface class_11256 {
    int comp_4122();

    int comp_4123();

    int comp_4124();

    int comp_4125();

    /** The element's bounds, cut to the scissor area when there is one. */
    static class_8030 method_71535(int x1, int y1, int x2, int y2, class_8030 scissor) {
        class_8030 rect = new class_8030(x1, y1, x2 - x1, y2 - y1);
        if (scissor == null) return rect;
        int left = Math.max(rect.x(), scissor.x()), top = Math.max(rect.y(), scissor.y());
        int right = Math.min(rect.x() + rect.width(), scissor.x() + scissor.width());
        int bottom = Math.min(rect.y() + rect.height(), scissor.y() + scissor.height());
        return right <= left || bottom <= top ? null : new class_8030(left, top, right - left, bottom - top);
    }
}
