/** Stand-in for Minecraft's ScreenHandler (intermediary class_1703). */
package net.minecraft;

/** The server-synchronised side of a container screen. */
public abstract class class_1703 {
    protected class_1703(int syncId) {
    }

    /** onClosed: the player closed the screen. */
    public void method_7595(class_1657 player) {
    }
}
