/** Stand-in for Minecraft's BlockPos (intermediary class_2338). */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.stream.IntStream;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    /** Encoded as an int array [x, y, z]. */
    public static final Codec<class_2338> field_25064 = Codec.INT_STREAM.comapFlatMap(stream -> {
        int[] v = stream.limit(4).toArray();
        return v.length == 3 ? DataResult.success(new class_2338(v[0], v[1], v[2]))
                : DataResult.error(() -> "Block position needs 3 coordinates, got " + v.length);
    }, pos -> IntStream.of(pos.method_10263(), pos.method_10264(), pos.method_10260()));
    public static final class_9139<ByteBuf, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> buf.writeLong(pos.method_10063()), buf -> method_10092(buf.readLong()));

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49638(class_2374 pos) {
        return new class_2338((int) Math.floor(pos.method_10216()), (int) Math.floor(pos.method_10214()),
                (int) Math.floor(pos.method_10215()));
    }

    /** Packs x and z into 26 bits each and y into 12 bits, as the game does. */
    public long method_10063() {
        return (method_10263() & 0x3FFFFFFL) << 38 | (method_10260() & 0x3FFFFFFL) << 12
                | method_10264() & 0xFFFL;
    }

    public static class_2338 method_10092(long packed) {
        return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public class_2338 method_10062() {
        return this;
    }

    /**
     * The game's add returns the same position when all three offsets are zero; this stub always
     * builds a new one, so only equals, not identity, can be relied on for a zero offset.
     */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }

    public class_2338 method_10086(int distance) {
        return method_10069(0, distance, 0);
    }

    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    public class_2338 method_10093(class_2350 direction) {
        return method_10069(direction.method_10148(), direction.method_10164(), direction.method_10165());
    }

    public class_243 method_46558() {
        return new class_243(method_10263() + 0.5, method_10264() + 0.5, method_10260() + 0.5);
    }

    /** Stand-in for BlockPos.Mutable (intermediary class_2339). */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            set(x, y, z);
            return this;
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(method_10263(), method_10264(), method_10260());
        }
    }
}
