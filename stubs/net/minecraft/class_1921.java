/** Stand-in for Minecraft's RenderLayer (intermediary class_1921). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A way of drawing: here just a name and the texture drawn with, equal by value. */
public record class_1921(String name, @Nullable class_2960 texture) {
    /** getArmorCutoutNoCull */
    public static class_1921 method_25448(class_2960 texture) {
        return new class_1921("armor_cutout_no_cull", texture);
    }

    /** getLines: position, colour and normal, drawn as line segments (two vertices each). */
    public static class_1921 method_23594() {
        return new class_1921("lines", null);
    }

    /** getDebugQuads: position and colour, translucent, drawn as quads (four vertices each). */
    public static class_1921 method_49043() {
        return new class_1921("debug_quads", null);
    }
}
