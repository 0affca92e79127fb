/** Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634). */
package net.minecraft;

/** The client's connection to a server: only passed to Fabric's connection events. */
public class class_634 {
}
