/** Stand-in for Minecraft's WriteView (intermediary class_11372): writes block entity data for saving. */
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_11372 {
    /** put: encodes {@code value} under {@code key}; a value that fails to encode is not written. */
    <T> void method_71468(String key, Codec<T> codec, T value);

    /** Stand-in factory: a view writing into {@code nbt} through NbtOps. */
    static class_11372 ofNbt(class_2487 nbt) {
        return new class_11372() {
            @Override
            public <T> void method_71468(String key, Codec<T> codec, T value) {
                codec.encodeStart(class_2509.field_11560, value).ifSuccess(v -> nbt.method_10566(key, v));
            }
        };
    }
}
