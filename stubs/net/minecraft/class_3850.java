/** Stand-in for Minecraft's VillagerData (intermediary class_3850): profession and level. */
package net.minecraft;

/**
 * Has no villager type here, unlike Minecraft's VillagerData.
 */
public record class_3850(class_6880<class_3852> comp_3521, int comp_3522) {
}
