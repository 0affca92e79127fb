package mc.mental.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_3341;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The size of a blueprint, and where its entrance lies.
 *
 * <p>The placed structure is centered on the anchor position: the X and Z axes
 * each span {@code -size/2 .. size-1-size/2} (so even widths reach one block
 * further toward the negative side), and Y rises from the anchor block.</p>
 */
public record BlueprintFootprint(int sizeX, int sizeY, int sizeZ, int entranceOffsetX) {

    /**
     * Writes the four ints in component order. Decoding goes through the canonical constructor, so
     * out-of-range values throw rather than produce a footprint.
     */
    public static final class_9139<ByteBuf, BlueprintFootprint> STREAM_CODEC = class_9139.method_56905(
            class_9135.field_48550, BlueprintFootprint::sizeX,
            class_9135.field_48550, BlueprintFootprint::sizeY,
            class_9135.field_48550, BlueprintFootprint::sizeZ,
            class_9135.field_48550, BlueprintFootprint::entranceOffsetX,
            BlueprintFootprint::new);

    /**
     * Decodes to a plain int[] first so that the constructor's IllegalArgumentException becomes a
     * DataResult error. A missing entrance_offset_x defaults to 0, which lies inside the span of
     * every width of at least 1.
     */
    public static final Codec<BlueprintFootprint> CODEC = RecordCodecBuilder.<int[]>create(instance -> instance.group(
            Codec.INT.fieldOf("size_x").forGetter(values -> values[0]),
            Codec.INT.fieldOf("size_y").forGetter(values -> values[1]),
            Codec.INT.fieldOf("size_z").forGetter(values -> values[2]),
            Codec.INT.optionalFieldOf("entrance_offset_x", 0).forGetter(values -> values[3])
    ).apply(instance, (sizeX, sizeY, sizeZ, entranceOffsetX) -> new int[]{sizeX, sizeY, sizeZ, entranceOffsetX}))
            .<BlueprintFootprint>comapFlatMap(values -> {
                try {
                    return DataResult.success(new BlueprintFootprint(values[0], values[1], values[2], values[3]));
                } catch (IllegalArgumentException e) {
                    return DataResult.error(e::getMessage);
                }
            }, footprint -> new int[]{footprint.sizeX, footprint.sizeY, footprint.sizeZ, footprint.entranceOffsetX});

    /** Largest accepted side length. */
    public static final int MAX_SIZE = 128;

    public BlueprintFootprint {
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || sizeX > MAX_SIZE || sizeY > MAX_SIZE || sizeZ > MAX_SIZE) {
            throw new IllegalArgumentException("Footprint size out of range: " + sizeX + "x" + sizeY + "x" + sizeZ);
        }
        // The entrance must sit on a column inside the local X span, using the same range rule as
        // the bounds.
        if (entranceOffsetX < minLocalX(sizeX) || entranceOffsetX > maxLocalX(sizeX)) {
            throw new IllegalArgumentException("Entrance offset " + entranceOffsetX
                    + " outside footprint width " + sizeX);
        }
    }

    private static int minLocalX(int size) {
        // The size is always positive here, so this equals -(size/2). Width 4 spans -2..1 and
        // width 5 spans -2..2.
        return -size / 2;
    }

    private static int maxLocalX(int size) {
        return size - 1 - size / 2;
    }

    /** The world-space box the structure occupies, for the given orientation. */
    public class_3341 bounds(class_2338 anchor, class_2470 rotation, class_2415 mirror) {
        // Opposite corners in local space. After rotation or mirroring either corner can be the
        // lower one on an axis.
        class_2338 a = transform(anchor, minLocalX(sizeX), 0, minLocalX(sizeZ), rotation, mirror);
        class_2338 b = transform(anchor, maxLocalX(sizeX), sizeY - 1, maxLocalX(sizeZ), rotation, mirror);
        return class_3341.method_34390(a, b);
    }

    /** The entrance doorway: just past the footprint's local +Z edge, at floor level. */
    public class_2338 entrance(class_2338 anchor, class_2470 rotation, class_2415 mirror) {
        // One block past the last local Z row. For sizeZ 5 the local Z span is -2..2, so the
        // entrance is at local Z 3.
        return transform(anchor, entranceOffsetX, 0, maxLocalX(sizeZ) + 1, rotation, mirror);
    }

    /**
     * Maps a footprint-local coordinate to its world position: mirrored first,
     * then rotated about the anchor.
     */
    public static class_2338 transform(class_2338 anchor, int localX, int localY, int localZ,
                                       class_2470 rotation, class_2415 mirror) {
        int x = localX;
        int z = localZ;
        // The mirror is applied before the rotation, and reordering changes the result. One mirror
        // negates local Z, the other local X.
        switch (mirror) {
            case field_11300 -> z = -z;
            case field_11301 -> x = -x;
            default -> { }
        }
        int rx = x;
        int rz = z;
        // Y is never changed. field_11464 negates both axes, field_11463 maps (x, z) to (-z, x),
        // and field_11465 maps (x, z) to (z, -x). For example, local (1, 2) under field_11463
        // becomes (-2, 1).
        switch (rotation) {
            case field_11464 -> {
                rx = -x;
                rz = -z;
            }
            case field_11463 -> {
                rx = -z;
                rz = x;
            }
            case field_11465 -> {
                rx = z;
                rz = -x;
            }
            default -> { }
        }
        return anchor.method_10069(rx, localY, rz);
    }
}
