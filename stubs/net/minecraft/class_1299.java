/** Stand-in for Minecraft's EntityType (intermediary class_1299). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** An entity kind: how to make one and its size. Registered in the entity type registry as "minecraft:<name>". */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_1646> field_6077 = register("villager", class_1646::new, 0.6f, 1.95f, 1.62f);
    public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new, 0.6f, 1.95f, 1.74f);
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25f, 0.25f, 0.2125f);
    /** Players are not made from their type; they join through the player manager. */
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6f, 1.8f, 1.62f);

    private final @Nullable class_4049<T> factory;
    final float width;
    final float height;
    final float eyeHeight;

    private class_1299(@Nullable class_4049<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends class_1297> class_1299<T> register(String name, @Nullable class_4049<T> factory,
            float width, float height, float eyeHeight) {
        class_1299<T> type = new class_1299<>(factory, width, height, eyeHeight);
        class_7923.field_41177.add(class_2960.method_60656(name), type);
        return type;
    }

    /** A new entity of this type in the world (not yet spawned), or null if this type can't be made so. */
    public @Nullable T method_5883(class_1937 world, class_3730 reason) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_2561 method_5897() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        String key = id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
        return class_2561.method_43471(key);
    }

    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.isIn(this, tag);
    }

    /** Stand-in for EntityType.EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
