/** Stand-in for Minecraft's Selectable (intermediary class_6379). */
package net.minecraft;

/** Marks an element narration and keyboard navigation can select; type only here. */
public interface class_6379 {
}
