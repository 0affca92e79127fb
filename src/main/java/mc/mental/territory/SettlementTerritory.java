/*
 * Models a territory as one or more circles and answers point, overlap and chunk questions by
 * asking each circle in turn, returning at the first hit. The constructor checks and copies the
 * list, and the codec only decodes lists of at least one circle, so primary() always has an
 * element to return.
 */
package mc.mental.territory;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.LongConsumer;

/**
 * A settlement's territory: the union of one or more circles.
 *
 * <p>Immutable: the circle list is copied on construction.
 */
public record SettlementTerritory(List<TerritoryCircle> circles) {

    public static final Codec<SettlementTerritory> CODEC = RecordCodecBuilder.create(i -> i.group(
            TerritoryCircle.CODEC.listOf(1, Integer.MAX_VALUE).fieldOf("circles")
                    .forGetter(SettlementTerritory::circles)
    ).apply(i, SettlementTerritory::new));

    /**
     * The empty check runs before List.copyOf, so an empty list fails with this message, while a
     * null element makes List.copyOf throw instead.
     */
    public SettlementTerritory {
        if (circles.isEmpty()) {
            throw new IllegalArgumentException("A territory needs at least one circle");
        }
        circles = List.copyOf(circles);
    }

    public static SettlementTerritory single(int centerX, int centerZ, int radius) {
        return new SettlementTerritory(List.of(new TerritoryCircle(centerX, centerZ, radius)));
    }

    public TerritoryCircle primary() {
        return circles.getFirst();
    }

    public boolean contains(int x, int z) {
        for (TerritoryCircle circle : circles) {
            if (circle.contains(x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests every pair made of one circle from each territory; tangent circles count as
     * overlapping.
     */
    public boolean overlaps(SettlementTerritory other) {
        for (TerritoryCircle a : circles) {
            for (TerritoryCircle b : other.circles) {
                if (a.overlaps(b)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean overlaps(TerritoryCircle other) {
        for (TerritoryCircle circle : circles) {
            if (circle.overlaps(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits every chunk that each circle touches; a chunk touched by several circles is
     * visited once per circle.
     */
    public void forEachChunk(LongConsumer consumer) {
        for (TerritoryCircle circle : circles) {
            // Walks the chunk box around the circle's bounding square and keeps only chunks the
            // disc reaches, so box corners outside the circle are skipped.
            for (int cx = circle.minChunkX(); cx <= circle.maxChunkX(); cx++) {
                for (int cz = circle.minChunkZ(); cz <= circle.maxChunkZ(); cz++) {
                    if (circle.intersectsChunk(cx, cz)) {
                        consumer.accept(chunkKey(cx, cz));
                    }
                }
            }
        }
    }

    /**
     * Puts x in the low 32 bits and z in the high 32; the masks stop a negative x from
     * sign-extending over z, e.g. chunkX -1 and chunkZ 2 give 0x00000002FFFFFFFF.
     */
    public static long chunkKey(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
    }
}
