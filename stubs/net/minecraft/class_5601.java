/** Stand-in for Minecraft's EntityModelLayer (intermediary class_5601). */
package net.minecraft;

/** Names one model shape: the entity model id and the layer within it. */
public record class_5601(class_2960 id, String name) {
}
