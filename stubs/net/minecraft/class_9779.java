/** Stand-in for Minecraft's RenderTickCounter (intermediary class_9779). */
package net.minecraft;

/** The frame's timing, passed to HUD elements; type only here. */
public interface class_9779 {
}
