package mc.mental.food;

import mc.mental.VillageMaster;
import mc.mental.config.SettlementConfig;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_6862;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

/**
 * Resolves how much nutrition an item stores and whether a settlement counts it as food.
 *
 * <p>Edibility is the vanilla food component, corrected by the two item tags below.
 */
public final class FoodValues {
    /** Grain: worth the configured grain nutrition. */
    public static final class_6862<class_1792> GRAIN = class_6862.method_40092(
            class_7924.field_41197, VillageMaster.id("grain"));

    /** Items never counted as settlement food. */
    public static final class_6862<class_1792> NOT_FOOD = class_6862.method_40092(
            class_7924.field_41197, VillageMaster.id("not_settlement_food"));

    private FoodValues() {
    }

    /**
     * The nutrition one item of this stack is worth, or 0 when it is not food at all.
     *
     * <p>Stacks with changed components are not counted. Grain uses the configured value
     * instead of its food component.
     */
    public static int nutrition(class_1799 stack) {
        // Checked before GRAIN, so an item in both tags is never food.
        if (stack.method_7960() || !stack.method_57380().method_57848() || stack.method_31573(NOT_FOOD)) {
            return 0;
        }
        if (stack.method_31573(GRAIN)) {
            // Grain uses the configured value even when the item has no food component.
            return SettlementConfig.get().grainNutrition;
        }
        class_4174 food = stack.method_58694(class_9334.field_50075);
        // Negative food values count as 0.
        return food == null ? 0 : Math.max(0, food.comp_2491());
    }

    /** Whether the stack counts as settlement food. */
    public static boolean isFood(class_1799 stack) {
        // Only positive nutrition counts; 0 covers empty, altered, tagged and non-food stacks.
        return nutrition(stack) > 0;
    }
}
