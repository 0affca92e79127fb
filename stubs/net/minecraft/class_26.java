/** Stand-in for Minecraft's PersistentStateManager (intermediary class_26). */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps each persistent state by its type's id; writing them to disk is the host's part. */
public class class_26 {
    private final Map<String, class_18> states = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        return (T) states.computeIfAbsent(type.id(), id -> type.constructor().get());
    }

    /** Stand-in only: sets a state loaded by the host (replacing any kept one). */
    public <T extends class_18> void set(class_10741<T> type, T state) {
        states.put(type.id(), state);
    }

    /** Stand-in only: the kept states by id, for the host to save. */
    public Map<String, class_18> states() {
        return Map.copyOf(states);
    }
}
