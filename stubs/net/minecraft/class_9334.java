/** Stand-in for Minecraft's DataComponentTypes (intermediary class_9334). */
package net.minecraft;

import com.mojang.serialization.Codec;

/** The vanilla component types. */
public final class class_9334 {
    public static final class_9331<class_4174> field_50075 = register("food");
    public static final class_9331<class_9285> field_49636 = register("attribute_modifiers");
    public static final class_9331<class_10192> field_54196 = register("equippable");
    /** The id of a filled map's {@link class_22} state. */
    public static final class_9331<Integer> MAP_ID = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60656("map_id"), class_9331.<Integer>method_57873()
                    .method_57881(Codec.INT).method_57882(class_9135.field_48550).method_57880());

    private class_9334() {
    }

    /** A type whose values are defaults of the vanilla items only: neither saved nor sent. */
    private static <T> class_9331<T> register(String name) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(name),
                class_9331.<T>method_57873().method_57880());
    }
}
