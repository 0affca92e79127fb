package mc.mental.territory;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One circle of territory.
 *
 * <p>Coordinates are horizontal (x, z): territory spans the full height of the column.
 *
 * <p>Everything is computed in {@code long} arithmetic. World space reaches ±30M and squared
 * distances reach {@code 2 * (6·10⁷)² ≈ 7.2 · 10¹⁵} — far past {@code int} but well under
 * {@code Long.MAX_VALUE}.
 */
public record TerritoryCircle(int centerX, int centerZ, int radius) {

    /** Vanilla's own world border limit; anything outside is outside the world. */
    public static final int MAX_COORDINATE = 30_000_000;
    /** Largest allowed radius. */
    public static final int MAX_RADIUS = 1_000_000;

    public static final Codec<TerritoryCircle> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(-MAX_COORDINATE, MAX_COORDINATE).fieldOf("x").forGetter(TerritoryCircle::centerX),
            Codec.intRange(-MAX_COORDINATE, MAX_COORDINATE).fieldOf("z").forGetter(TerritoryCircle::centerZ),
            Codec.intRange(1, MAX_RADIUS).fieldOf("radius").forGetter(TerritoryCircle::radius)
    ).apply(i, TerritoryCircle::new));

    public TerritoryCircle {
        // The constructor enforces the same ranges as CODEC, so directly built circles obey them
        // too.
        if (radius <= 0 || radius > MAX_RADIUS) {
            throw new IllegalArgumentException("Territory radius must be in [1, " + MAX_RADIUS + "], got " + radius);
        }
        if (centerX < -MAX_COORDINATE || centerX > MAX_COORDINATE
                || centerZ < -MAX_COORDINATE || centerZ > MAX_COORDINATE) {
            throw new IllegalArgumentException("Territory center outside world limits: " + centerX + ", " + centerZ);
        }
    }

    public long radiusSquared() {
        return (long) radius * radius;
    }

    public boolean contains(int x, int z) {
        long dx = (long) x - centerX;
        long dz = (long) z - centerZ;
        return dx * dx + dz * dz <= radiusSquared();
    }

    /**
     * True when the two circles share at least one point. Tangency counts as contact.
     */
    public boolean overlaps(TerritoryCircle other) {
        long dx = (long) other.centerX - centerX;
        long dz = (long) other.centerZ - centerZ;
        // reach is at most 2,000,000, so reach squared stays near 4·10¹² in long.
        long reach = (long) radius + other.radius;
        return dx * dx + dz * dz <= reach * reach;
    }

    /**
     * True when the disc touches the chunk's column rectangle, tested against the closest
     * point of the chunk to the center.
     */
    public boolean intersectsChunk(int chunkX, int chunkZ) {
        long minX = (long) chunkX << 4;
        long minZ = (long) chunkZ << 4;
        // Clamping picks the chunk block nearest the center; a center inside the chunk gives
        // distance 0. Example: chunk 2 spans x 32 to 47, so a center at x 50 with radius 3 and its
        // z inside the chunk gives closest 47, dx -3, and 9 ≤ 9, so it touches.
        long closestX = Math.clamp(centerX, minX, minX + 15L);
        long closestZ = Math.clamp(centerZ, minZ, minZ + 15L);
        long dx = closestX - centerX;
        long dz = closestZ - centerZ;
        return dx * dx + dz * dz <= radiusSquared();
    }

    public int minChunkX() {
        // The arithmetic shift floors, so negative blocks map to the chunk holding them: -1 >> 4
        // is -1, where -1 / 16 would give 0.
        return (int) (((long) centerX - radius) >> 4);
    }

    public int maxChunkX() {
        return (int) (((long) centerX + radius) >> 4);
    }

    public int minChunkZ() {
        return (int) (((long) centerZ - radius) >> 4);
    }

    public int maxChunkZ() {
        return (int) (((long) centerZ + radius) >> 4);
    }
}
