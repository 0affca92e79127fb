/** Stand-in for Minecraft's VillagerEntity (intermediary class_1646). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A villager: profession data, trades, inventory and memories. Of vanilla's brain it keeps only claiming a free bed
 * as HOME, sleeping there at night (time of day 12000..23999), sharing food and breeding.
 */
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

    /**
     * Rests at night, breeds, and once a second claims a free bed and hands food over to villagers near it (vanilla's
     * gather-items task).
     */
    @Override
    protected void method_5958(class_3218 world) {
        super.method_5958(world);
        rest(world);
        if (field_6012 % 20 == 0 && !method_6113() && method_18868().method_18904(class_4140.field_18438).isEmpty()) {
            freeBed(world).ifPresent(bed -> method_18868().method_18878(class_4140.field_18438,
                    new class_4208(world.method_27983(), bed)));
        }
        breed(world);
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

    /** At night walks to its bed and sleeps when beside it; wakes at day or when the bed is gone. */
    private void rest(class_3218 world) {
        Optional<class_2338> bed = method_18868().method_18904(class_4140.field_18438)
                .filter(home -> home.comp_2207().equals(world.method_27983())).map(class_4208::comp_2208);
        if (bed.isPresent() && !isBed(world, bed.get())) {
            method_18868().method_18875(class_4140.field_18438);
            bed = Optional.empty();
        }
        if (bed.isEmpty() || world.method_8532() % 24000 < 12000) {
            if (method_6113()) {
                wakeUp();
            }
        } else if (method_6113()) {
            method_5942().method_6340();
        } else if (bed.get().method_10262(method_24515()) <= 2.0) {
            sleep(bed.get());
            method_18868().method_18875(class_4140.field_18445);
            method_5942().method_6340();
        } else {
            method_18868().method_18878(class_4140.field_18445, new class_4142(bed.get(), 0.5f, 1));
        }
    }

    private static boolean isBed(class_3218 world, class_2338 pos) {
        return class_7477.method_43989(world.method_8320(pos)).filter(type -> type.method_40225(class_7477.field_39291))
                .isPresent();
    }

    /** The nearest bed within 48 blocks that no villager has as its HOME. */
    private Optional<class_2338> freeBed(class_3218 world) {
        class_2338 at = method_24515();
        List<class_2338> beds = new ArrayList<>();
        for (int cx = (at.method_10263() - 48) >> 4; cx <= (at.method_10263() + 48) >> 4; cx++) {
            for (int cz = (at.method_10260() - 48) >> 4; cz <= (at.method_10260() + 48) >> 4; cz++) {
                world.method_19494().method_19123(type -> type.method_40225(class_7477.field_39291),
                        new class_1923(cx, cz), class_4153.class_4155.field_18489).map(class_4156::method_19141)
                        .filter(pos -> pos.method_10262(at) <= 48 * 48).forEach(beds::add);
            }
        }
        if (beds.isEmpty()) {
            return Optional.empty();
        }
        Set<class_2338> claimed = world.method_8390(class_1646.class, method_5829().method_1014(96.0), v -> true)
                .stream().flatMap(v -> v.method_18868().method_18904(class_4140.field_18438).stream())
                .map(class_4208::comp_2208).collect(Collectors.toSet());
        return beds.stream().filter(pos -> !claimed.contains(pos))
                .min(Comparator.comparingDouble(pos -> pos.method_10262(at)));
    }

    /**
     * Two grown villagers within 3 blocks, both able to breed and with 12 food points each, and a free bed: they eat
     * 12 points each and a baby villager appears between them.
     */
    private void breed(class_3218 world) {
        if (!readyToBreed()) {
            return;
        }
        Optional<class_1646> mate = world.method_8390(class_1646.class, method_5829().method_1014(3.0),
                other -> other != this && other.readyToBreed()).stream().findFirst();
        if (mate.isEmpty() || freeBed(world).isEmpty()) {
            return;
        }
        class_1646 baby = class_1299.field_6077.method_5883(world, class_3730.field_16459);
        if (baby == null) {
            return;
        }
        for (class_1646 parent : List.of(this, mate.get())) {
            parent.eat(12);
            parent.method_5614(6000);
        }
        baby.method_5814((method_23317() + mate.get().method_23317()) / 2, method_23318(),
                (method_23321() + mate.get().method_23321()) / 2);
        baby.method_5614(-24000);
        world.method_8649(baby);
    }

    private boolean readyToBreed() {
        return method_5805() && method_5618() == 0 && !method_6113() && method_19189() >= 12;
    }

    /** Eats food from the inventory until {@code points} food points are gone. */
    private void eat(int points) {
        class_1277 inventory = method_35199();
        for (int slot = 0; slot < inventory.method_5439() && points > 0; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            int each = FOOD_POINTS.getOrDefault(
                    String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())), 0);
            while (each > 0 && points > 0 && !stack.method_7960()) {
                stack.method_7934(1);
                points -= each;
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
