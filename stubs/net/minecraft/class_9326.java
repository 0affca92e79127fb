/** Stand-in for Minecraft's ComponentChanges (intermediary class_9326). */
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * How a stack's components differ from its item's defaults; an empty value marks a removed default. Saved as
 * {@code {"ns:type": value, "!ns:type": {}}}.
 */
public final class class_9326 {
    public static final class_9326 EMPTY = new class_9326(Map.of());

    public static final Codec<class_9326> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_9326, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
                for (Pair<T, T> entry : entries.toList()) {
                    String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    class_9331<?> type = type(removed ? key.substring(1) : key);
                    if (type == null) {
                        return DataResult.error(() -> "Unknown component type: " + key);
                    }
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    if (type.getCodec() == null) {
                        return DataResult.error(() -> "Component " + key + " is not saved");
                    }
                    DataResult<?> value = type.getCodec().parse(ops, entry.getSecond());
                    if (value.error().isPresent()) {
                        return DataResult.error(() -> "Component " + key + ": " + value.error().get().message());
                    }
                    changes.put(type, value.result());
                }
                return DataResult.success(Pair.of(new class_9326(changes), input));
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(class_9326 input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            input.changes.forEach((type, value) -> {
                String id = String.valueOf(class_7923.field_49658.method_10221(type));
                Codec<Object> codec = (Codec<Object>) type.getCodec();
                if (value.isEmpty()) {
                    builder.add("!" + id, ops.createMap(Map.of()));
                } else {
                    builder.add(id, codec == null ? DataResult.error(() -> "Component " + id + " is not saved")
                            : codec.encodeStart(ops, value.get()));
                }
            });
            return builder.build(prefix);
        }
    };

    /**
     * This writes one count, then for each entry its type identifier and a presence flag;
     * Minecraft writes the added and removed counts first, then the added types by raw id with
     * their values, then the removed types, so the bytes differ.
     */
    public static final class_9139<class_9129, class_9326> PACKET_CODEC = class_9139.method_56437((buf, input) -> {
        class_9135.field_48550.encode(buf, input.changes.size());
        input.changes.forEach((type, value) -> {
            class_2960.field_48267.encode(buf, class_7923.field_49658.method_10221(type));
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> packetCodec(type).encode(buf, v));
        });
    }, buf -> {
        Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();
        for (int i = class_9135.field_48550.decode(buf); i > 0; i--) {
            class_2960 id = class_2960.field_48267.decode(buf);
            class_9331<?> type = type(id.toString());
            if (type == null) {
                throw new IllegalStateException("Unknown component type " + id);
            }
            changes.put(type, buf.readBoolean() ? Optional.of(packetCodec(type).decode(buf)) : Optional.empty());
        }
        return new class_9326(changes);
    });

    final Map<class_9331<?>, Optional<?>> changes;

    class_9326(Map<class_9331<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    public boolean method_57848() {
        return changes.isEmpty();
    }

    private static class_9331<?> type(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? null : class_7923.field_49658.method_17966(parsed).orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static class_9139<? super class_9129, Object> packetCodec(class_9331<?> type) {
        class_9139<? super class_9129, ?> codec = type.getPacketCodec();
        if (codec == null) {
            throw new IllegalStateException("Component " + type + " is not sent over the network");
        }
        return (class_9139<? super class_9129, Object>) codec;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9326 other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }
}
