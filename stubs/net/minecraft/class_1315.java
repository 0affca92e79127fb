/** Stand-in for Minecraft's EntityData (intermediary class_1315): spawn-group data passed between spawns. */
package net.minecraft;

public interface class_1315 {
}
