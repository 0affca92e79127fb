/** Stand-in for Minecraft's BlockBox (intermediary class_3341). */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.stream.IntStream;

/** An inclusive box of block positions. */
public class class_3341 {
    /** Encoded as an int array [minX, minY, minZ, maxX, maxY, maxZ]. */
    public static final Codec<class_3341> field_29325 = Codec.INT_STREAM.comapFlatMap(stream -> {
        int[] v = stream.limit(7).toArray();
        return v.length == 6 ? DataResult.success(new class_3341(v[0], v[1], v[2], v[3], v[4], v[5]))
                : DataResult.error(() -> "Block box needs 6 numbers, got " + v.length);
    }, box -> IntStream.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));

    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /** Inverted bounds are put in order. */
    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public static class_3341 method_34390(class_2382 a, class_2382 b) {
        return new class_3341(a.method_10263(), a.method_10264(), a.method_10260(),
                b.method_10263(), b.method_10264(), b.method_10260());
    }

    public int method_35415() {
        return minX;
    }

    public int method_35416() {
        return minY;
    }

    public int method_35417() {
        return minZ;
    }

    public int method_35418() {
        return maxX;
    }

    public int method_35419() {
        return maxY;
    }

    public int method_35420() {
        return maxZ;
    }

    public int method_35414() {
        return maxX - minX + 1;
    }

    public int method_14660() {
        return maxY - minY + 1;
    }

    public int method_14663() {
        return maxZ - minZ + 1;
    }

    public boolean method_14662(class_2382 pos) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10264() >= minY
                && pos.method_10264() <= maxY && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    public boolean method_14657(class_3341 other) {
        return maxX >= other.minX && minX <= other.maxX && maxY >= other.minY && minY <= other.maxY
                && maxZ >= other.minZ && minZ <= other.maxZ;
    }

    public class_2338 method_22874() {
        return new class_2338(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new int[]{minX, minY, minZ, maxX, maxY, maxZ});
    }

    @Override
    public String toString() {
        // The game's BlockBox text names each bound (minX=..., and so on); this stub uses its own
        // layout, so the two strings differ.
        return "BlockBox{" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "}";
    }
}
