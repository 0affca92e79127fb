/** Stand-in for Minecraft's ComponentType (intermediary class_9331). */
package net.minecraft;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

/** A kind of data on item stacks. */
public interface class_9331<T> {
    /** The data codec, or null when values of this type are not saved. */
    @Nullable Codec<T> getCodec();

    /** The wire codec, or null when values of this type are not sent. */
    @Nullable class_9139<? super class_9129, T> getPacketCodec();

    static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Stand-in for ComponentType.Builder. */
    final class class_9332<T> {
        private @Nullable Codec<T> codec;
        private @Nullable class_9139<? super class_9129, T> packetCodec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        public class_9331<T> method_57880() {
            Codec<T> builtCodec = codec;
            class_9139<? super class_9129, T> builtPacketCodec = packetCodec;
            return new class_9331<>() {
                @Override
                public @Nullable Codec<T> getCodec() {
                    return builtCodec;
                }

                @Override
                public @Nullable class_9139<? super class_9129, T> getPacketCodec() {
                    return builtPacketCodec;
                }

                @Override
                public String toString() {
                    return String.valueOf(class_7923.field_49658.method_10221(this));
                }
            };
        }
    }
}
