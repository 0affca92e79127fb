/** Stand-in for Minecraft's OrderedText (intermediary class_5481). */
package net.minecraft;

/** A line of text laid out for drawing. */
@FunctionalInterface
public interface class_5481 {
    /** EMPTY */
    class_5481 field_26385 = () -> "";

    /** Stand-in only: the characters in order (the game visits them with their styles instead). */
    String getString();
}
