/** Stand-in for Minecraft's RegistryEntry (intermediary class_6880). */
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    boolean method_40225(class_5321<T> key);

    boolean method_40220(class_6862<T> tag);

    Optional<class_5321<T>> method_40230();

    /** Stand-in for RegistryEntry.Reference (intermediary class_6883): a value registered under a key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_2370<T> registry;
        private final class_5321<T> key;
        private final T value;

        class_6883(class_2370<T> registry, class_5321<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            // Always bound here, whereas the game throws for unbound ones.
            return value;
        }

        @Override
        public boolean method_40225(class_5321<T> other) {
            return key == other;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            // The game reads the entry's bound tags instead.
            return registry.isIn(value, tag);
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
