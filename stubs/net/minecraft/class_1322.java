/** Stand-in for Minecraft's EntityAttributeModifier (intermediary class_1322). */
package net.minecraft;

public record class_1322(class_2960 comp_2447, double comp_2449, class_1323 comp_2450) {

    /** Stand-in for EntityAttributeModifier.Operation, applied in this order. */
    public enum class_1323 {
        /** ADD_VALUE: added to the base. */
        field_6328,
        /** ADD_MULTIPLIED_BASE: the base times the sum of these is added. */
        field_6330,
        /** ADD_MULTIPLIED_TOTAL: the total is multiplied by (1 + each). */
        field_6331
    }
}
