/** Stand-in for Minecraft's PersistentStateManager (intermediary class_26). */
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each persistent state by its type's id. The host writes them to disk through {@link #save} and hands saved
 * data back through {@link #load}; a state's data is decoded with its type's codec when the state is first asked for.
 */
public class class_26 {
    private final Map<String, class_18> states = new LinkedHashMap<>();
    private final Map<String, class_10741<?>> types = new HashMap<>();
    private final Map<String, class_2520> unread = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        types.put(type.id(), type);
        return (T) states.computeIfAbsent(type.id(), id -> {
            class_2520 data = unread.remove(id);
            return data == null ? type.constructor().get()
                    : type.codec().parse(class_2509.field_11560, data).result().orElseGet(type.constructor());
        });
    }

    /** Stand-in only: sets a state loaded by the host (replacing any kept one). */
    public <T extends class_18> void set(class_10741<T> type, T state) {
        types.put(type.id(), type);
        states.put(type.id(), state);
    }

    /** Stand-in only: saved data for the state with this id, read when the state is first asked for. */
    public void load(String id, class_2520 data) {
        states.remove(id);
        unread.put(id, data);
    }

    /** Stand-in only: every state's data by id, kept states encoded with their type's codec (and marked saved). */
    @SuppressWarnings("unchecked")
    public Map<String, class_2520> save() {
        Map<String, class_2520> data = new LinkedHashMap<>(unread);
        states.forEach((id, state) -> ((Codec<class_18>) types.get(id).codec())
                .encodeStart(class_2509.field_11560, state).result().ifPresent(nbt -> {
                    data.put(id, nbt);
                    state.method_78(false);
                }));
        return data;
    }
}
