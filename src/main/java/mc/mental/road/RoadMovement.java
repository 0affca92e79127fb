package mc.mental.road;

import mc.mental.VillageMaster;
import mc.mental.config.SettlementConfig;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_9;
import net.minecraft.class_9316;

/**
 * Applies road travel bonuses to villagers, and biases villager pathfinding towards
 * roads.
 *
 * <p>Speed: a villager on a road walks faster than one crossing a field. This is a
 * movement-speed attribute modifier touched only when the bonus actually changes, so
 * leaving the road cancels it without a stored per-villager relic.
 *
 * <p>Pathfinding: node costs are adjusted rather than paths rewritten. Road nodes are
 * left alone; what does the steering is the penalty for fields and other off-road
 * ground. Costs are only ever raised, never lowered.
 */
public final class RoadMovement {
    private RoadMovement() {}

    public static final class_2960 SPEED_MODIFIER = VillageMaster.id("road_speed");

    /** Ticks between speed re-evaluations, staggered per villager by entity id. */
    public static final int SPEED_UPDATE_INTERVAL = 10;

    public static void updateSpeed(class_1646 villager) {
        // The sum is tested, not field_6012 alone, so villagers with different method_5628 values
        // fall on different ticks of the interval rather than all at once.
        if ((villager.field_6012 + villager.method_5628()) % SPEED_UPDATE_INTERVAL != 0) {
            return;
        }
        if (!villager.method_24828()) {
            return; // in the air: next grounded check will correct a stale bonus
        }
        class_1324 speed = villager.method_5996(class_5134.field_23719);
        if (speed == null) {
            return;
        }
        double bonus = RoadTier.underFeet(villager.method_37908()::method_8320, villager.method_24515()).speedBonus();
        class_1322 current = speed.method_6199(SPEED_MODIFIER);
        // An unchanged bonus leaves the modifier alone. Only a different bonus removes and re-adds
        // it.
        if (current != null && current.comp_2449() == bonus) {
            return;
        }
        // Removal comes first so a lower bonus replaces the old one. A zero bonus leaves no
        // modifier at all.
        speed.method_6200(SPEED_MODIFIER);
        if (bonus > 0.0) {
            speed.method_26835(new class_1322(SPEED_MODIFIER, bonus, class_1322.class_1323.field_6330));
        }
    }

    public static void adjustPathCost(class_9316 context, class_9 node) {
        SettlementConfig config = SettlementConfig.get();
        // A negative cost marks a closed node. Math.max below would turn it positive and reopen
        // it, so such nodes are skipped.
        if (!config.roadPreference || node.field_43 < 0.0f) {
            return; // disabled, or the node is already closed off
        }
        class_2338 pos = new class_2338(node.field_40, node.field_39, node.field_38);
        // Road nodes keep their cost; only the off-road nodes are made dearer.
        if (RoadTier.underFeet(context::method_57623, pos).isRoad()) {
            return;
        }
        class_2680 below = context.method_57623(pos.method_10074());
        // A node counts as field if the block below is field_10362, or the block at the node is a
        // class_2302.
        boolean field = below.method_27852(class_2246.field_10362)
                || context.method_57623(pos).method_26204() instanceof class_2302;
        // Math.max only raises the cost, so a node already dearer than the configured penalty
        // keeps its own cost.
        node.field_43 = Math.max(node.field_43, field ? config.fieldPathCost : config.offRoadPathCost);
    }
}
