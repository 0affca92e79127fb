/** Stand-in for Minecraft's ScreenHandler (intermediary class_1703). */
package net.minecraft;

/** The server-synchronised side of a container screen. */
public abstract class class_1703 {
    protected class_1703(int syncId) {
    }
}
