/** Stand-in for Minecraft's TooltipType (intermediary class_1836). */
package net.minecraft;

/** Only a parameter type here. */
public interface class_1836 {
}
