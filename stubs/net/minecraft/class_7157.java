/** Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157); nothing of it is used. */
package net.minecraft;

public interface class_7157 {
}
