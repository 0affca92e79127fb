/** Stand-in for Minecraft's PathNode (intermediary class_9). */
package net.minecraft;

public class class_9 {
    public final int field_40;
    public final int field_39;
    public final int field_38;
    /** Extra cost of stepping here; negative closes the node off. */
    public float field_43;

    public class_9(int x, int y, int z) {
        this.field_40 = x;
        this.field_39 = y;
        this.field_38 = z;
    }
}
