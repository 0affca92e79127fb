/** Stand-in for Fabric API's PayloadTypeRegistryImpl: keeps the registered codecs. */
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.jetbrains.annotations.Nullable;

/**
 * Only the two play registries exist here; Fabric API also has configuration-phase registries for
 * each direction.
 */
public final class PayloadTypeRegistryImpl<B extends class_2540> implements PayloadTypeRegistry<B> {
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_S2C = new PayloadTypeRegistryImpl<>("play S2C");
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_C2S = new PayloadTypeRegistryImpl<>("play C2S");

    private final String name;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id,
                                                                              class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Payload type " + id + " is already registered for " + name);
        }
        return new class_8710.class_9155<>(id, (class_9139<B, T>) codec);
    }

    public @Nullable class_9139<? super B, ?> codec(class_8710.class_9154<?> id) {
        return codecs.get(id);
    }

    public Set<class_8710.class_9154<?>> ids() {
        return Set.copyOf(codecs.keySet());
    }

    @Override
    public String toString() {
        return name;
    }
}
