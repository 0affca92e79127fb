/** Stand-in for Minecraft's DebugRenderer (intermediary class_863). */
package net.minecraft;

/** Draws nothing; present as a mixin target. */
public class class_863 {
}
