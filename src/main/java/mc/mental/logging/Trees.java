package mc.mental.logging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3481;

/**
 * Tree-side bookkeeping for logging zones: find a standing trunk in a bounded slice of a zone's
 * columns, and list a tree's logs in the order they are felled.
 */
public final class Trees {
    /** Columns examined per call, so a big zone never costs more than one bounded slice. */
    public static final int COLUMNS_PER_CALL = 64;
    /** Logs one tree may count at most, so a log structure never floods the search. */
    private static final int MAX_TREE_LOGS = 256;

    private Trees() {
    }

    /** Round-robin cursor so successive passes cover the whole zone. */
    public static final class ZoneScan {
        private int column;
    }

    /**
     * The logs of the tree standing on {@code base} within {@code bounds}, farthest from the base first
     * and the base last, so felling them in order never cuts a log off from the base. Empty once the
     * base is no longer a log.
     */
    public static List<class_2338> treeLogs(class_3218 level, class_2338 base, class_3341 bounds) {
        if (!isLog(level.method_8320(base))) {
            return List.of();
        }
        // Breadth-first through touching logs, diagonals included for branches, never below the base.
        List<class_2338> logs = new ArrayList<>(List.of(base.method_10062()));
        Set<class_2338> seen = new HashSet<>(logs);
        for (int i = 0; i < logs.size() && logs.size() < MAX_TREE_LOGS; i++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        class_2338 next = logs.get(i).method_10069(dx, dy, dz);
                        if (next.method_10264() >= base.method_10264() && bounds.method_14662(next)
                                && seen.add(next) && isLog(level.method_8320(next))) {
                            logs.add(next);
                        }
                    }
                }
            }
        }
        return logs.reversed();
    }

    /** Leaves, which a lumberjack cuts when they block its way. */
    public static boolean isCanopy(class_2680 state) {
        return state.method_26164(class_3481.field_15503);
    }

    /**
     * The bottom log of a tree standing on soil in the next slice of {@code bounds}, or empty when
     * the slice holds none that {@code allowed} accepts. Unloaded columns are skipped.
     */
    public static Optional<class_2338> findTrunk(class_3218 level, class_3341 bounds, ZoneScan scan,
                                                 Predicate<class_2338> allowed) {
        int columns = bounds.method_35414() * bounds.method_14663();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int i = 0; i < Math.min(COLUMNS_PER_CALL, columns); i++) {
            int index = scan.column;
            scan.column = (scan.column + 1) % columns;
            int x = bounds.method_35415() + index % bounds.method_35414();
            int z = bounds.method_35417() + index / bounds.method_35414();
            if (!level.method_8477(pos.method_10103(x, bounds.method_35416(), z))) {
                continue;
            }

            class_2680 below = level.method_8320(pos.method_10103(x, bounds.method_35416() - 1, z));
            for (int y = bounds.method_35416(); y <= bounds.method_35419(); y++) {
                class_2680 state = level.method_8320(pos.method_10103(x, y, z));
                if (isLog(state) && Forestry.isSoil(below) && allowed.test(pos.method_10062())) {
                    return Optional.of(pos.method_10062());
                }
                below = state;
            }
        }
        return Optional.empty();
    }

    static boolean isLog(class_2680 state) {
        return state.method_26164(class_3481.field_15475);
    }
}
