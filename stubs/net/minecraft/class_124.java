/** Stand-in for Minecraft's Formatting (intermediary class_124). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Each constant keeps only its RGB colour, null for non-colours.
 */
public enum class_124 {
    field_1063(0x555555),
    field_1075(0x55FFFF),
    field_1061(0xFF5555),
    field_1054(0xFFFF55),
    field_1060(0x55FF55),
    field_1065(0xFFAA00),
    field_1080(0xAAAAAA),
    field_1068(0xFFFFFF),
    field_1056(null);

    private final @Nullable Integer color;

    class_124(@Nullable Integer color) {
        this.color = color;
    }

    public boolean method_543() {
        return color != null;
    }
}
