/** Stand-in for Minecraft's PathNodeType (intermediary class_7). */
package net.minecraft;

/**
 * The game's PathNodeType has many more kinds, such as doors, water and lava; only these three
 * exist here.
 */
public enum class_7 {
    /** BLOCKED */
    field_22,
    /** OPEN */
    field_7,
    /** WALKABLE */
    field_12
}
