/** Stand-in for Minecraft's StructureWorldAccess (intermediary class_5281). */
package net.minecraft;

public interface class_5281 extends class_5425 {
}
