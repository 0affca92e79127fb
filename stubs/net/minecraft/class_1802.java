/** Stand-in for Minecraft's Items (intermediary class_1802). */
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The vanilla items the mod names, plus a block item for every vanilla block of {@link class_2246} that has one in
 * the game. Ids are {@code minecraft:<name>}.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", class_1792::new, new class_1792.class_1793());
    public static final class_1792 field_8861 = item("wheat");
    public static final class_1792 field_8620 = item("iron_ingot");
    public static final class_1792 field_8695 = item("gold_ingot");
    public static final class_1792 field_8687 = item("emerald");
    public static final class_1792 field_8407 = item("paper");
    /**
     * A plain item here; in the game, using an empty map turns it into a filled map.
     */
    public static final class_1792 field_8895 = item("map");
    public static final class_1792 field_8557 = item("clock");
    /**
     * A plain item here, so using it spawns nothing, unlike the game's spawn egg.
     */
    public static final class_1792 field_8086 = item("villager_spawn_egg");
    public static final class_1792 field_8204 = register("filled_map", class_1806::new, new class_1792.class_1793());
    public static final class_1792 field_27070 = register("spyglass", class_1792::new,
            new class_1792.class_1793().method_7889(1));
    public static final class_1792 field_8229 = register("bread", class_1792::new,
            new class_1792.class_1793().component(class_9334.field_50075, new class_4174(5, 6.0F)));
    /**
     * In the game, spider eye and poisonous potato give more saturation, and all four of these
     * foods apply status effects; here saturation is a fifth of nutrition and no effects are set.
     */
    public static final class_1792 field_8511 = food("rotten_flesh", 4);
    public static final class_1792 field_8680 = food("spider_eye", 2);
    public static final class_1792 field_8635 = food("poisonous_potato", 2);
    public static final class_1792 field_8323 = food("pufferfish", 1);
    public static final class_1792 field_8475 = weapon("iron_axe", 250, 8.0);
    public static final class_1792 field_8371 = weapon("iron_sword", 250, 5.0);
    /**
     * A plain damageable item here; the game's crossbow can be charged and fired.
     */
    public static final class_1792 field_8399 = register("crossbow", class_1792::new,
            new class_1792.class_1793().maxDamage(465));
    public static final class_1792 field_8370 = armour("leather_boots", "leather", class_1304.field_6166, 65, 1.0);
    public static final class_1792 field_8862 = armour("golden_helmet", "gold", class_1304.field_6169, 77, 2.0);

    public static final class_1792 field_8077 = block(class_2246.field_10499);
    public static final class_1792 field_8118 = block(class_2246.field_10161);
    public static final class_1792 field_20412 = block(class_2246.field_10445);
    public static final class_1792 field_20395 = block(class_2246.field_10056);
    public static final class_1792 field_20390 = block(class_2246.field_10104);
    public static final class_1792 field_8583 = block(class_2246.field_10431);
    public static final class_1792 field_17535 = block(class_2246.field_10394);
    public static final class_1792 field_8365 = block(class_2246.field_10362);
    public static final class_1792 field_8106 = block(class_2246.field_10034);
    public static final class_1792 field_16308 = block(class_2246.field_16329);
    public static final class_1792 field_8691 = block(class_2246.field_10149);
    public static final class_1792 field_8789 = register("red_bed", s -> new class_1747(class_2246.field_10069, s),
            new class_1792.class_1793().method_7889(1));
    public static final class_1792 field_16315 = block(class_2246.field_16332);
    public static final class_1792 field_17528 = block(class_2246.field_10359);
    public static final class_1792 field_16539 = block(class_2246.field_16541);
    public static final class_1792 field_16482 = block(class_2246.field_16492);
    public static final class_1792 field_22420 = block(class_2246.field_22422);
    public static final class_1792 field_8530 = block(class_2246.field_10523);
    public static final class_1792 field_8317 = register("wheat_seeds", s -> new class_1747(class_2246.field_10293, s),
            new class_1792.class_1793());
    public static final class_1792 field_8179 = register("carrot", s -> new class_1747(class_2246.field_10609, s),
            new class_1792.class_1793().component(class_9334.field_50075, new class_4174(3, 3.6F)));
    public static final class_1792 field_8567 = register("potato", s -> new class_1747(class_2246.field_10247, s),
            new class_1792.class_1793().component(class_9334.field_50075, new class_4174(1, 0.6F)));

    /** Vanilla blocks that have no item of their own. */
    private static final Set<class_2248> NO_ITEM = Set.of(class_2246.field_10124, class_2246.field_10382,
            class_2246.field_10293, class_2246.field_10110);

    static {
        for (class_2248 other : List.copyOf(class_7923.field_41175.values())) {
            if (!NO_ITEM.contains(other) && !class_1792.BLOCK_ITEMS.containsKey(other)
                    && class_7923.field_41175.method_10221(other).method_12836().equals("minecraft")) {
                block(other);
            }
        }
    }

    private class_1802() {
    }

    private static class_1792 register(String name, Function<class_1792.class_1793, class_1792> factory,
            class_1792.class_1793 settings) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(name));
        return class_2378.method_39197(class_7923.field_41178, key, factory.apply(settings.method_63686(key)));
    }

    private static class_1792 item(String name) {
        return register(name, class_1792::new, new class_1792.class_1793());
    }

    private static class_1792 food(String name, int nutrition) {
        return register(name, class_1792::new, new class_1792.class_1793()
                .component(class_9334.field_50075, new class_4174(nutrition, nutrition * 0.2F)));
    }

    private static class_1792 block(class_2248 block) {
        return register(class_7923.field_41175.method_10221(block).method_12832(), s -> new class_1747(block, s),
                new class_1792.class_1793());
    }

    /** A weapon whose attack damage modifier adds {@code damage} to the base. */
    private static class_1792 weapon(String name, int durability, double damage) {
        // Only attack damage is set here; the game's weapons also carry an attack speed modifier.
        return register(name, class_1792::new, new class_1792.class_1793().maxDamage(durability)
                .component(class_9334.field_49636, modifiers(class_5134.field_23721, "base_attack_damage", damage)));
    }

    private static class_1792 armour(String name, String asset, class_1304 slot, int durability, double armor) {
        return register(name, class_1792::new, new class_1792.class_1793().maxDamage(durability)
                .component(class_9334.field_54196, new class_10192(slot, Optional.of(class_10394.of(asset))))
                .component(class_9334.field_49636, modifiers(class_5134.field_23724,
                        "armor." + name.substring(name.indexOf('_') + 1), armor)));
    }

    private static class_9285 modifiers(class_6880<class_1320> attribute, String id, double value) {
        return new class_9285(List.of(new class_9285.class_9287(attribute,
                new class_1322(class_2960.method_60656(id), value, class_1322.class_1323.field_6328))));
    }
}
