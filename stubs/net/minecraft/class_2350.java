// Stand-in for the game's class_2350 (Direction); not served, so written here from the mod's calls.
package net.minecraft;

public enum class_2350 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;

    /** getAxis: down/up are Y, north/south Z, west/east X */
    public class_2351 method_10166() {
        return this.ordinal() < 2 ? class_2351.field_11052 : this.ordinal() < 4 ? class_2351.field_11051 : class_2351.field_11048;
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051;

        /** choose: the coordinate along this axis */
        public int method_10173(int x, int y, int z) {
            return this == field_11048 ? x : this == field_11052 ? y : z;
        }
    }
}
