/** Stand-in for Minecraft's VillagerEntity (intermediary class_1646). */
package net.minecraft;

import java.util.Comparator;
import java.util.Map;

/** A villager: profession data, trades, inventory and memories. Brain behaviours are not simulated. */
public class class_1646 extends class_3988 {
    private static final Map<String, Integer> FOOD_POINTS = Map.of("minecraft:bread", 4, "minecraft:potato", 1,
            "minecraft:carrot", 1, "minecraft:beetroot", 1);

    private static final class_4126 GATHER = new class_4126();

    private class_3850 villagerData;

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        setBaseAttribute(class_5134.field_23719, 0.5);
        this.villagerData = new class_3850(class_7923.field_41195.method_46746(class_3852.field_17051).orElseThrow(), 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public class_4095<class_1646> method_18868() {
        return (class_4095<class_1646>) super.method_18868();
    }

    public class_3850 method_7231() {
        return villagerData;
    }

    public void method_7221(class_3850 villagerData) {
        this.villagerData = villagerData;
    }

    /** Villagers near each other hand food over (vanilla's gather-items task), once a second. */
    @Override
    protected void method_5958(class_3218 world) {
        super.method_5958(world);
        if (field_6012 % 20 == 0 && GATHER.method_19015(world, this) && method_7234()) {
            world.method_8390(class_1646.class, method_5829().method_1014(2.0),
                            other -> other != this && !other.method_6109() && other.method_19189() < 12
                                    && GATHER.method_19015(world, other))
                    .stream().min(Comparator.comparingDouble(this::method_5858)).ifPresent(this::shareFood);
        }
    }

    /** Gives half of its first food stack to {@code other}. */
    private void shareFood(class_1646 other) {
        class_1277 inventory = method_35199();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (FOOD_POINTS.containsKey(String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())))
                    && stack.method_7947() > 1) {
                stack.method_7933(other.method_35199().method_5491(stack.method_7971(stack.method_7947() / 2)).method_7947());
                return;
            }
        }
    }

    /** Food points in the inventory: bread 4, potato, carrot and beetroot 1 each. */
    private int method_19189() {
        class_1277 inventory = method_35199();
        int points = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                points += FOOD_POINTS.getOrDefault(String.valueOf(id), 0) * stack.method_7947();
            }
        }
        return points;
    }

    /** Has enough food (24 points) to share some. */
    public boolean method_7234() {
        return method_19189() >= 24;
    }
}
