/** Stand-in for Minecraft's GatherItemsVillagerTask (intermediary class_4126): villagers handing items over. */
package net.minecraft;

public class class_4126 {
    private static final double REACH = 2.0;

    /** Runs when another grown villager stands within reach. */
    protected boolean method_19015(class_3218 world, class_1646 villager) {
        class_238 around = villager.method_5829().method_1014(REACH);
        return !world.method_8390(class_1646.class, around, other -> other != villager && other.method_5805()
                && !other.method_6109()).isEmpty();
    }
}
