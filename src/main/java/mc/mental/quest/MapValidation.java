package mc.mental.quest;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

/** Judging a handed-in map.
 *
 * <p>The verdict needs the map's centre, scale, dimension and colour snapshot, and checks
 * it against the ask: the same dimension, a scale precise enough, the target on the paper and
 * the area around it explored. A pure function. */
public final class MapValidation {

    private MapValidation() {
    }

    /** Vanilla maps are 128 pixels a side. */
    public static final int PIXELS = 128;

    /** The map as the server reads it, extracted from the map item data - so the
     * validator stays free of Minecraft's item-component machinery. */
    public record MapView(int centerX, int centerZ, int scale, class_2960 dimension, byte[] colors) {
    }

    /** Why the paper is judged as it is - the resident's captions read these, not a boolean. */
    public enum Result {
        OK("ok"),
        WRONG_DIMENSION("wrong_dimension"),
        TOO_COARSE("too_coarse"),
        OUT_OF_BOUNDS("out_of_bounds"),
        NOT_EXPLORED("not_explored"),
        NOT_A_MAP("not_a_map");

        private final String name;

        Result(final String name) {
            this.name = name;
        }

        public boolean ok() {
            return this == OK;
        }

        public String translationKey() {
            return "quest.village-master.map." + name;
        }
    }

    /** Judge the paper against the ask. */
    public static Result check(
            final MapView map,
            final class_2338 target,
            final class_2960 targetDimension,
            final QuestObjective.Cartography ask
    ) {
        // Checked first so every index used below stays within the 128 * 128 = 16384 colours.
        if (map.colors() == null || map.colors().length < PIXELS * PIXELS) {
            return Result.NOT_A_MAP;
        }

        if (!map.dimension().equals(targetDimension)) {
            return Result.WRONG_DIMENSION;
        }

        // A higher scale is coarser, and a scale equal to the maximum is accepted.
        if (map.scale() > ask.maxScale()) {
            return Result.TOO_COARSE;
        }

        // At scale 2 each pixel covers 4 blocks, so halfSpan is 256 and the map covers centre -
        // 256 through centre + 255.
        int blocksPerPixel = 1 << map.scale();
        int halfSpan = PIXELS * blocksPerPixel / 2;
        // The range is half-open: a target exactly halfSpan above the centre lies off the paper.
        if (target.method_10263() - map.centerX() < -halfSpan || target.method_10263() - map.centerX() >= halfSpan
                || target.method_10260() - map.centerZ() < -halfSpan || target.method_10260() - map.centerZ() >= halfSpan) {
            return Result.OUT_OF_BOUNDS;
        }

        // floorDiv rounds negative offsets down. At scale 2 an offset of -1 lands on pixel 63 and
        // an offset of 0 on pixel 64.
        int pixelX = Math.floorDiv(target.method_10263() - map.centerX(), blocksPerPixel) + PIXELS / 2;
        int pixelZ = Math.floorDiv(target.method_10260() - map.centerZ(), blocksPerPixel) + PIXELS / 2;
        return explored(map.colors(), pixelX, pixelZ, ask.exploredRadius()) ? Result.OK : Result.NOT_EXPLORED;
    }

    /** Whether at least 80% of the square of pixels within radius of the point is inked;
     * pixels off the map count as blank. */
    public static boolean explored(final byte[] colors, final int pixelX, final int pixelZ, final int radius) {
        int checked = 0;
        int inked = 0;
        // The square has a side of 2 * radius + 1. Radius 2 checks 25 pixels, and at least
        // EXPLORED_FRACTION of them must be inked.
        for (int x = pixelX - radius; x <= pixelX + radius; x++) {
            for (int z = pixelZ - radius; z <= pixelZ + radius; z++) {
                checked++;
                // Colour 0 counts as blank. Pixels off the map still count toward checked, so
                // targets near an edge are harder to pass.
                if (x >= 0 && x < PIXELS && z >= 0 && z < PIXELS && colors[x + z * PIXELS] != 0) {
                    inked++;
                }
            }
        }

        // A negative radius checks nothing, and the map is then judged unexplored.
        return checked > 0 && (float) inked / checked >= QuestObjective.Cartography.EXPLORED_FRACTION;
    }
}
