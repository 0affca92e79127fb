/** Stand-in for Minecraft's EquippableComponent (intermediary class_10192). */
package net.minecraft;

import java.util.Optional;

/** Where an item is worn, and its look. */
public record class_10192(class_1304 comp_3174, Optional<class_5321<class_10394>> comp_3176) {
}
