/** Stand-in for Minecraft's ScreenHandler (intermediary class_1703). */
package net.minecraft;

/** The server-synchronised side of a container screen; only its id here. */
public abstract class class_1703 {
    /** syncId */
    public final int field_7763;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }
}
