/** Stand-in for Minecraft's Item (intermediary class_1792). */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class class_1792 implements class_1935 {
    /** Each block's item; {@link class_1747} registers itself here. */
    public static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    private final class_5321<class_1792> key;
    private final int maxCount;
    final int maxDamage;
    final Map<class_9331<?>, Object> components;

    public class_1792(class_1793 settings) {
        this.key = Objects.requireNonNull(settings.key, "Item id not set");
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.components = Map.copyOf(settings.components);
    }

    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** The name of {@code stack}; by default the item's name. */
    public class_2561 method_7864(class_1799 stack) {
        return method_63680();
    }

    public void method_67187(class_1799 stack, class_9635 context, class_10712 display, Consumer<class_2561> tooltip,
            class_1836 type) {
    }

    /** The name from the translation key {@code item.<namespace>.<path>}. */
    public class_2561 method_63680() {
        class_2960 id = key.method_29177();
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
    }

    public int method_7882() {
        return maxCount;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        return key.method_29177().toString();
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
    }

    /** Stand-in for Item.Settings. */
    public static class class_1793 {
        private @Nullable class_5321<class_1792> key;
        private int maxCount = 64;
        private int maxDamage;
        private final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 method_7889(int maxCount) {
            if (maxCount < 1 || maxCount > 99) {
                throw new IllegalArgumentException("Max stack size must be within 1..99: " + maxCount);
            }
            this.maxCount = maxCount;
            return this;
        }

        /** Rarity only colours names in the game; the stand-in does not keep it. */
        public class_1793 method_7894(class_1814 rarity) {
            return this;
        }

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        /** A damageable item: stacks of one that wear out after {@code maxDamage} uses. */
        public class_1793 maxDamage(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        /** A default component value of the item's stacks. */
        public <T> class_1793 component(class_9331<T> type, T value) {
            components.put(type, Objects.requireNonNull(value));
            return this;
        }
    }
}
