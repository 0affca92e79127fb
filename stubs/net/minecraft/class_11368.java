/** Stand-in for Minecraft's ReadView (intermediary class_11368): reads saved block entity data. */
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface class_11368 {
    /** read: the value at {@code key}; missing or undecodable gives empty. */
    <T> Optional<T> method_71426(String key, Codec<T> codec);

    /** Stand-in factory: a view reading {@code nbt} through NbtOps. */
    static class_11368 ofNbt(class_2487 nbt) {
        return new class_11368() {
            @Override
            public <T> Optional<T> method_71426(String key, Codec<T> codec) {
                class_2520 value = nbt.method_10580(key);
                return value == null ? Optional.empty() : codec.parse(class_2509.field_11560, value).result();
            }
        };
    }
}
