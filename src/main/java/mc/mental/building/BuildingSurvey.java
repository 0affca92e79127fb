/*
 * Reads the blocks inside a box to tally what a building contains, and finds the box around an
 * enclosed room by flood fill. survey visits every position in the bounds once and puts each
 * non-air block into at most one counter. It then adds the storage containers reached through
 * forEachStorage. detectEnclosure picks flood starts from a clicked bed or door. flood then
 * spreads through open cells until it either fills a closed space or stops at a sky, size or reach
 * limit. All methods are static and keep no state between calls.
 */
package mc.mental.building;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import mc.mental.farming.Fields;

import net.minecraft.class_1263;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_3719;
import net.minecraft.class_7473;
import net.minecraft.class_7477;

/**
 * Block scanning of building bounds and flood-fill detection of enclosed spaces.
 */
public final class BuildingSurvey {
    /**
     * flood gives up once more than this many cells are visited. 4096 is a 16x16x16 volume.
     */
    private static final int MAX_INTERIOR_CELLS = 4096;
    /**
     * This is the largest X or Z distance allowed from the clicked block to any filled cell. An
     * enclosure's open space is therefore at most 49 cells across.
     */
    private static final int MAX_HORIZONTAL_REACH = 24;
    /**
     * This is the largest Y distance allowed from the clicked block to any filled cell.
     */
    private static final int MAX_VERTICAL_REACH = 16;

    private BuildingSurvey() {
    }

    /**
     * True when every chunk overlapping the bounds is loaded.
     */
    public static boolean isLoaded(class_3218 level, class_3341 bounds) {
        // Shifting block coordinates right by 4 gives chunk coordinates. For example, x from -3 to
        // 20 covers chunks -1 through 1.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                if (!level.method_14178().method_12123(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts beds, entrances, workstations, logs, farmland and storage within the bounds.
     */
    public static SurveyCounts survey(class_3218 level, class_3341 bounds) {
        int beds = 0;
        int roofedBeds = 0;
        int entrances = 0;
        var workstations = 0;
        var logs = 0;
        var farmland = 0;
        // One mutable position is reused for every block read in the triple loop.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = bounds.method_35415(); x <= bounds.method_35418(); x++) {
            for (int z = bounds.method_35417(); z <= bounds.method_35420(); z++) {
                for (int y = bounds.method_35416(); y <= bounds.method_35419(); y++) {
                    class_2680 state = level.method_8320(pos.method_10103(x, y, z));
                    if (state.method_26215()) {
                        continue;
                    }
                    // The branches form an else-if chain, so a block lands in at most one counter
                    // and the first matching test wins.
                    if (state.method_26164(class_3481.field_16443)) {
                        // A bed has two blocks; count and roof-test only the foot half.
                        if (state.method_11654(class_2244.field_9967) == class_2742.field_12560) {
                            beds++;
                            // The roof test only looks within the bounds, so a bed whose covering
                            // lies above the top of the box counts as unroofed.
                            if (hasRoof(level, bounds, x, y, z)) {
                                roofedBeds++;
                            }
                        }
                    } else if (state.method_26164(class_3481.field_15495) || state.method_26164(class_3481.field_25147)) {
                        // One entrance per door: count the lower half of doors; trapdoors count each.
                        if (!state.method_26164(class_3481.field_15495)
                                || !level.method_8320(pos.method_10074()).method_27852(state.method_26204())) {
                            entrances++;
                        }
                    } else if (isWorkstation(state)) {
                        workstations++;
                    } else if (state.method_26164(class_3481.field_15475)) {
                        logs++;
                    } else if (state.method_27852(class_2246.field_10362)
                            || Fields.isTillable(state)
                            && level.method_8320(pos.method_10084()).method_26215()) {
                        // Because && binds tighter than ||, the empty-above check applies only to
                        // tillable blocks. Blocks matching field_10362 count as farmland whatever
                        // is above them.
                        farmland++;
                    }
                }
            }
        }

        // Slot 0 counts containers and slot 1 sums their method_5439 values. An array is used
        // because the lambda can only capture effectively final locals.
        int[] storage = new int[2];
        forEachStorage(level, bounds, container -> {
            storage[0]++;
            storage[1] += ((class_1263) container).method_5439();
        });

        return new SurveyCounts(bounds.method_35414(), bounds.method_14660(), bounds.method_14663(),
                beds, roofedBeds, entrances, storage[0], storage[1], workstations, logs, farmland);
    }

    /**
     * Visits every storage block entity inside the bounds that lies in a loaded chunk.
     */
    public static void forEachStorage(class_3218 level, class_3341 bounds, Consumer<class_2586> consumer) {
        // Unloaded chunks are skipped here rather than failing, unlike isLoaded. The results then
        // cover only the loaded part of the bounds.
        for (int cx = bounds.method_35415() >> 4; cx <= bounds.method_35418() >> 4; cx++) {
            for (int cz = bounds.method_35417() >> 4; cz <= bounds.method_35420() >> 4; cz++) {
                if (!level.method_14178().method_12123(cx, cz)) {
                    continue;
                }
                class_2818 chunk = level.method_8497(cx, cz);
                // Copying the values first means a consumer that adds or removes block entities
                // cannot disturb this loop.
                for (class_2586 blockEntity : List.copyOf(chunk.method_12214().values())) {
                    // Chunks at the edge stretch past the bounds, so each entity's own position is
                    // checked against the box.
                    if (isStorage(blockEntity) && bounds.method_14662(blockEntity.method_11016())) {
                        consumer.accept(blockEntity);
                    }
                }
            }
        }
    }

    /**
     * Only the two block entity classes tested here count as storage. Both survey and
     * forEachStorage depend on this test.
     */
    public static boolean isStorage(class_2586 blockEntity) {
        return blockEntity instanceof class_2595 || blockEntity instanceof class_3719;
    }

    /**
     * The state counts as a workstation only when the lookup returns a value that matches the tag.
     * An empty lookup means it is not a workstation.
     */
    private static boolean isWorkstation(class_2680 state) {
        return class_7477.method_43989(state)
                .filter(profession -> profession.method_40220(class_7473.field_39262))
                .isPresent();
    }

    /**
     * Scans straight up from the block above the bed to the top of the bounds. It reports a roof
     * at the first block that fails the open test isInterior uses. A bed on the top layer has
     * nothing to scan and is unroofed.
     */
    private static boolean hasRoof(class_3218 level, class_3341 bounds, int x, int y, int z) {
        var above = new class_2338.class_2339();
        for (int yy = y + 1; yy <= bounds.method_35419(); yy++) {
            if (!level.method_8320(above.method_10103(x, yy, z)).method_26220(level, above).method_1110()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result of detectEnclosure: either the enclosure bounds or a translation key explaining the
     * failure. Because the interface is sealed, switches over it must handle both.
     */
    public sealed interface Detection permits Detection.Found, Detection.NotFound {
        record Found(class_3341 bounds) implements Detection {
        }

        record NotFound(String reasonKey) implements Detection {
        }
    }

    /**
     * Flood-fills open space starting above the clicked bed or beside the clicked door and returns
     * the bounding box of the enclosure, walls included.
     */
    public static Detection detectEnclosure(class_3218 level, class_2338 clicked) {
        class_2680 clickedState = level.method_8320(clicked);
        List<class_2338> starts = new ArrayList<>();
        if (clickedState.method_26164(class_3481.field_16443)) {
            // For a bed, a single fill starts directly above the clicked block.
            starts.add(clicked.method_10084());
        } else if (clickedState.method_26164(class_3481.field_15495)) {
            // If the block below is the same door block, the click hit the upper half, so the
            // starts are built around the block below.
            class_2338 lower = level.method_8320(clicked.method_10074()).method_27852(clickedState.method_26204())
                    ? clicked.method_10074() : clicked;
            // Adds one start next to the lower half for each direction in this set, so both sides
            // of the door get tried.
            for (class_2350 direction : class_2350.class_2353.field_11062) {
                starts.add(lower.method_10093(direction));
            }
        } else {
            // onUseBlock recognises this key by its suffix and shows a cleared-selection message
            // instead.
            return new Detection.NotFound("building.village-master.detect.not_bed_or_door");
        }

        // Each side of a door can lead to a different space; return the first enclosed one.
        String lastReason = "building.village-master.detect.open";
        for (class_2338 start : starts) {
            Optional<class_3341> found = flood(level, start, clicked);
            if (found.isPresent()) {
                return new Detection.Found(found.get());
            }
            // Only the last failed start's reason survives. A start where method_8311 is false
            // reports too_large, and that includes fills stopped by the reach limits or a blocked
            // start.
            lastReason = level.method_8311(start) ? "building.village-master.detect.open"
                    : "building.village-master.detect.too_large";
        }
        return new Detection.NotFound(lastReason);
    }

    /**
     * Breadth-first fill from start through open cells that tracks the min and max of every
     * accepted cell. Reach is measured from origin, the clicked block, not from start.
     */
    private static Optional<class_3341> flood(class_3218 level, class_2338 start, class_2338 origin) {
        // A blocked start means the space above the bed or that side of the door is solid, so
        // there is nothing to fill.
        if (!isInterior(level, start)) {
            return Optional.empty();
        }
        Set<class_2338> visited = new HashSet<>();
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        visited.add(start);
        queue.add(start);

        int minX = start.method_10263();
        int minY = start.method_10264();
        int minZ = start.method_10260();
        int maxX = minX;
        int maxY = minY;
        int maxZ = minZ;

        while (!queue.isEmpty()) {
            class_2338 cell = queue.poll();
            // A single failing cell abandons the whole fill. The visited count includes queued
            // cells, so the cell cap can trip before that many cells have been dequeued.
            if (level.method_8311(cell) || visited.size() > MAX_INTERIOR_CELLS
                    || Math.abs(cell.method_10263() - origin.method_10263()) > MAX_HORIZONTAL_REACH
                    || Math.abs(cell.method_10260() - origin.method_10260()) > MAX_HORIZONTAL_REACH
                    || Math.abs(cell.method_10264() - origin.method_10264()) > MAX_VERTICAL_REACH) {
                return Optional.empty();
            }
            minX = Math.min(minX, cell.method_10263());
            minY = Math.min(minY, cell.method_10264());
            minZ = Math.min(minZ, cell.method_10260());
            maxX = Math.max(maxX, cell.method_10263());
            maxY = Math.max(maxY, cell.method_10264());
            maxZ = Math.max(maxZ, cell.method_10260());

            // Uses all six directions, so the fill spreads vertically as well as sideways.
            for (class_2350 direction : class_2350.values()) {
                class_2338 next = cell.method_10093(direction);
                // Never step into unloaded positions.
                if (!visited.contains(next) && level.method_8477(next) && isInterior(level, next)) {
                    // Cells are marked visited when they are queued, so no position enters the
                    // queue twice.
                    visited.add(next);
                    queue.add(next);
                }
            }
        }
        // Grows the open-cell box by one on every side to take in the walls, floor and ceiling.
        // For example, open cells from (0,64,0) to (3,66,4) give (-1,63,-1) to (4,67,5).
        return Optional.of(new class_3341(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1));
    }

    /**
     * Same open-space test that hasRoof negates to find a roof.
     */
    private static boolean isInterior(class_3218 level, class_2338 pos) {
        return level.method_8320(pos).method_26220(level, pos).method_1110();
    }
}
