/** Stand-in for Minecraft's Widget (intermediary class_8021). */
package net.minecraft;

/** A positioned piece of a layout; type only here. */
public interface class_8021 {
}
