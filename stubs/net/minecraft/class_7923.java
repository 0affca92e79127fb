/** Stand-in for Minecraft's Registries (intermediary class_7923). */
package net.minecraft;

/**
 * The built-in registries. Creating them loads no content; the block, item and other vanilla registries
 * load their content class (Blocks, Items, ...) on first lookup.
 */
public final class class_7923 {
    /** Every registry below, by registry id. */
    public static final class_2370<class_2378<?>> REGISTRIES =
            new class_2370<>(class_5321.method_29180(class_2960.method_60656("root")));

    /**
     * A plain registry here, while the game's block and item registries default to air for unknown
     * ids.
     */
    public static final class_2370<class_2248> field_41175 = create(class_7924.field_41254, () -> {
        var air = class_2246.field_10124;
    });
    public static final class_2370<class_1792> field_41178 = create(class_7924.field_41197, () -> {
        var air = class_1802.field_8162;
        class_3489.defaults();
    });
    public static final class_2370<class_1299<?>> field_41177 = create(class_7924.field_41266, () -> {
        var villager = class_1299.field_6077;
    });
    public static final class_2370<class_2591<?>> field_41181 = create(key("block_entity_type"), () -> {
        var chest = class_2591.field_11914;
    });
    public static final class_2370<class_9331<?>> field_49658 = create(key("data_component_type"), () -> {
        var food = class_9334.field_50075;
    });
    public static final class_2370<class_3852> field_41195 = create(key("villager_profession"), () -> {
        var none = class_3852.field_17051;
    });
    public static final class_2370<class_4158> field_41128 = create(key("point_of_interest_type"), () -> {
        var home = class_7477.field_39291;
    });
    public static final class_2370<class_1320> field_41190 = create(key("attribute"), () -> {
        var speed = class_5134.field_23719;
    });

    private class_7923() {
    }

    private static <T> class_5321<class_2378<T>> key(String id) {
        return class_5321.method_29180(class_2960.method_60656(id));
    }

    private static <T> class_2370<T> create(class_5321<? extends class_2378<T>> key, Runnable bootstrap) {
        class_2370<T> registry = new class_2370<>(key, bootstrap);
        REGISTRIES.add(key.method_29177(), registry);
        return registry;
    }
}
