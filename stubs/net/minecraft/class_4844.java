/** Stand-in for Minecraft's Uuids (intermediary class_4844): UUID codecs. */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import java.util.stream.IntStream;

public final class class_4844 {
    /** CODEC: four ints, most significant first. */
    public static final Codec<UUID> field_25122 = Codec.INT_STREAM.comapFlatMap(stream -> {
        int[] a = stream.toArray();
        return a.length == 4
                ? DataResult.success(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL))
                : DataResult.error(() -> "Input is not a list of 4 ints, got " + a.length);
    }, uuid -> {
        long hi = uuid.getMostSignificantBits();
        long lo = uuid.getLeastSignificantBits();
        return IntStream.of((int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo);
    });

    /** STRING_CODEC: the dashed text form. */
    public static final Codec<UUID> field_41525 = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);

    /** PACKET_CODEC: two longs. */
    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.method_56437(
            (buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private class_4844() {
    }
}
