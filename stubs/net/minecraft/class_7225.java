/** Stand-in for Minecraft's RegistryWrapper (intermediary class_7225). */
package net.minecraft;

import java.util.Optional;

/** Read access to registered entries by key. */
public interface class_7225<T> {
    Optional<class_6880.class_6883<T>> method_46746(class_5321<T> key);
}
