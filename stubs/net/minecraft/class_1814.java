/** Stand-in for Minecraft's Rarity (intermediary class_1814). */
package net.minecraft;

/** COMMON, UNCOMMON. */
public enum class_1814 {
    field_8906,
    field_8907
}
