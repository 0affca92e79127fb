/** Stand-in for Minecraft's TooltipDisplayComponent (intermediary class_10712). */
package net.minecraft;

/** Only a parameter type here. */
public final class class_10712 {
}
