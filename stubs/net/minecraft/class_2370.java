/** Stand-in for Minecraft's SimpleRegistry (intermediary class_2370). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * Values by id, their entries and their tags. An optional bootstrap (e.g. loading the Blocks class)
 * runs before the first lookup, so lookups see the vanilla content without eager class loading.
 */
public class class_2370<T> implements class_7922<T>, class_7225<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> entries = new IdentityHashMap<>();
    private final Map<class_6862<T>, Set<T>> tags = new HashMap<>();
    private volatile @Nullable Runnable bootstrap;

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    public class_2370(class_5321<? extends class_2378<T>> key, @Nullable Runnable bootstrap) {
        this.key = key;
        this.bootstrap = bootstrap;
    }

    private void boot() {
        if (bootstrap != null) {
            synchronized (this) {
                Runnable run = bootstrap;
                bootstrap = null;
                if (run != null) {
                    run.run();
                }
            }
        }
    }

    /** Registers a value; a taken id or an already registered value is an error. */
    public synchronized T add(class_2960 id, T value) {
        // The game's registry rejects additions once it is frozen; this stub has no freeze, so add
        // accepts new values at any time, even after lookups.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key);
        }
        if (entries.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key + ": " + value);
        }
        byId.put(id, value);
        entries.put(value, new class_6880.class_6883<>(this, class_5321.method_29179(key, id), value));
        return value;
    }

    public @Nullable T get(class_2960 id) {
        boot();
        return byId.get(id);
    }

    public Collection<T> values() {
        boot();
        return Collections.unmodifiableCollection(byId.values());
    }

    public class_6880<T> entryOf(T value) {
        boot();
        class_6880.class_6883<T> entry = entries.get(value);
        if (entry == null) {
            throw new IllegalStateException("Not registered in " + key + ": " + value);
        }
        return entry;
    }

    /** Replaces the tag's members (tags are loaded through this). */
    public void setTag(class_6862<T> tag, Collection<T> values) {
        boot();
        tags.put(tag, Set.copyOf(values));
    }

    public boolean isIn(T value, class_6862<T> tag) {
        boot();
        return tags.getOrDefault(tag, Set.of()).contains(value);
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public @Nullable class_2960 method_10221(T value) {
        boot();
        class_6880.class_6883<T> entry = entries.get(value);
        return entry == null ? null : entry.method_40230().orElseThrow().method_29177();
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(get(id));
    }

    @Override
    public Optional<class_6885.class_6888<T>> method_46733(class_6862<T> tag) {
        boot();
        Set<T> members = tags.get(tag);
        if (members == null) {
            return Optional.empty();
        }
        List<class_6880<T>> list = new ArrayList<>();
        byId.values().stream().filter(members::contains).forEach(v -> list.add(entries.get(v)));
        return Optional.of(new class_6885.class_6888<>(tag, list));
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
        T value = get(entryKey.method_29177());
        return value == null ? Optional.empty() : Optional.of(entries.get(value));
    }

    @Override
    public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
