/** Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076). */
package net.minecraft;

public final class class_4076 {
    private class_4076() {
    }

    /** The 16-block section holding a block coordinate. */
    public static int method_18675(int coord) {
        return coord >> 4;
    }
}
