/** Stand-in for Minecraft's ItemStack (intermediary class_1799). */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/** An item, a count and the stack's component changes over the item's default components. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0, Map.of());

    /** {@code {"id": "ns:item", "count": 1..99, "components": {...}}}; air is an error. */
    public static final Codec<class_1799> field_24671 = RecordCodecBuilder.<class_1799>create(i -> i.group(
            class_7923.field_41178.method_39673().fieldOf("id").forGetter(class_1799::method_7909),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(class_1799::method_7947),
            class_9326.CODEC.optionalFieldOf("components", class_9326.EMPTY).forGetter(class_1799::method_57380)
    ).apply(i, (item, count, changes) -> new class_1799(item, count, changes.changes))).validate(class_1799::notEmpty);

    private static final class_9139<class_9129, class_1792> ITEM_CODEC = class_9135.method_56365(class_7924.field_41197);

    /** The count as a VarInt (0 for an empty stack), then the item id and the component changes. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437((buf, stack) -> {
        class_9135.field_48550.encode(buf, stack.method_7947());
        if (!stack.method_7960()) {
            ITEM_CODEC.encode(buf, stack.method_7909());
            class_9326.PACKET_CODEC.encode(buf, stack.method_57380());
        }
    }, buf -> {
        int count = class_9135.field_48550.decode(buf);
        if (count <= 0) {
            return field_8037;
        }
        class_1792 item = ITEM_CODEC.decode(buf);
        return new class_1799(item, count, class_9326.PACKET_CODEC.decode(buf).changes);
    });

    private final @Nullable class_1792 item;
    private int count;
    private final Map<class_9331<?>, Optional<?>> changes;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.method_8389(), count, Map.of());
    }

    private class_1799(@Nullable class_1792 item, int count, Map<class_9331<?>, Optional<?>> changes) {
        this.item = item;
        this.count = count;
        this.changes = new LinkedHashMap<>(changes);
    }

    private static DataResult<class_1799> notEmpty(class_1799 stack) {
        return stack.method_7960() ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(stack);
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /**
     * The count comes from the item alone, so a stack whose component changes alter its maximum
     * stack size still gets the item's value here, unlike Minecraft's ItemStack, which reads that
     * component from the stack.
     */
    public int method_7914() {
        return method_7909().method_7882();
    }

    public void method_7934(int amount) {
        method_7933(-amount);
    }

    public void method_7933(int amount) {
        if (item != null) {
            count += amount;
        }
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_1799 method_46651(int count) {
        return method_7960() ? field_8037 : new class_1799(item, count, changes);
    }

    /** Takes up to {@code amount} items off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    /**
     * This is decided by the item's maxDamage field alone, while Minecraft's ItemStack checks the
     * stack's own components: a maximum damage and a damage value must be present and no
     * unbreakable component. Component changes on the stack therefore have no effect here.
     */
    public boolean method_7963() {
        return method_7909().maxDamage > 0;
    }

    public class_2561 method_7964() {
        return method_7909().method_7864(this);
    }

    /** Whether the item is in {@code tag} of the item registry. */
    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(method_7909(), tag);
    }

    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.changes.equals(b.changes));
    }

    public class_9326 method_57380() {
        return method_7960() ? class_9326.EMPTY : new class_9326(changes);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T method_58694(class_9331<? extends T> type) {
        Optional<?> changed = changes.get(type);
        return (T) (changed != null ? changed.orElse(null) : method_7909().components.get(type));
    }

    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    /** Sets a component (null removes it); returns the previous value. */
    public <T> @Nullable T method_57379(class_9331<T> type, @Nullable T value) {
        if (value == null) {
            return method_57381(type);
        }
        T previous = method_58694(type);
        if (item != null) {
            if (value.equals(method_7909().components.get(type))) {
                changes.remove(type);
            } else {
                changes.put(type, Optional.of(value));
            }
        }
        return previous;
    }

    /** Removes a component; returns the previous value. */
    public <T> @Nullable T method_57381(class_9331<? extends T> type) {
        T previous = method_58694(type);
        if (item != null) {
            if (method_7909().components.containsKey(type)) {
                changes.put(type, Optional.empty());
            } else {
                changes.remove(type);
            }
        }
        return previous;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
