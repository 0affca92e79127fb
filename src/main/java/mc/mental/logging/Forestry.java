package mc.mental.logging;

import java.util.Optional;
import java.util.function.Predicate;

import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.settlement.Settlement;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3481;

/**
 * The rules of a managed forest: which trees may be felled ({@code minTreeLogsToFell},
 * {@code protectedTreeRadius}) and where saplings go back in ({@code saplingSpacing}).
 */
public final class Forestry {
    private Forestry() {
    }

    /** Round-robin cursor so successive passes cover the whole zone. */
    public static final class PlantScan {
        private int column;
    }

    /**
     * Whether the tree on {@code base} may be felled: it has at least {@code minTreeLogsToFell} logs
     * and stands more than {@code protectedTreeRadius} blocks (horizontally) from every settlement
     * building other than a logging zone.
     */
    public static boolean mayFell(class_3218 level, Settlement settlement, class_2338 base, class_3341 bounds) {
        SettlementConfig config = SettlementConfig.get();
        int radius = config.protectedTreeRadius;
        return Trees.treeLogs(level, base, bounds).size() >= config.minTreeLogsToFell
                && settlement.buildings().values().stream()
                        .filter(b -> b.type() != BuildingType.LOGGING_ZONE)
                        .map(b -> b.bounds())
                        .noneMatch(b -> base.method_10263() >= b.method_35415() - radius
                                && base.method_10263() <= b.method_35418() + radius
                                && base.method_10260() >= b.method_35417() - radius
                                && base.method_10260() <= b.method_35420() + radius);
    }

    /**
     * The air cell over the soil topping a column in the next slice of {@code bounds}, with no log or
     * sapling within {@code saplingSpacing} blocks, that {@code free} accepts; empty when the slice
     * holds none.
     */
    public static Optional<class_2338> findPlantingSpot(class_3218 level, Settlement settlement, class_3341 bounds,
                                                        PlantScan scan, Predicate<class_2338> free) {
        int spacing = SettlementConfig.get().saplingSpacing;
        int columns = bounds.method_35414() * bounds.method_14663();
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (int i = 0; i < Math.min(Trees.COLUMNS_PER_CALL, columns); i++) {
            int index = scan.column;
            scan.column = (scan.column + 1) % columns;
            int x = bounds.method_35415() + index % bounds.method_35414();
            int z = bounds.method_35417() + index / bounds.method_35414();

            // Walk down to the topmost non-air block of the column; the spot above it must stay inside.
            int y = bounds.method_35419();
            while (y >= bounds.method_35416() && level.method_8320(pos.method_10103(x, y, z)).method_26215()) {
                y--;
            }
            if (y < bounds.method_35416() || y == bounds.method_35419() || !isSoil(level.method_8320(pos))) {
                continue;
            }

            class_2338 spot = new class_2338(x, y + 1, z);
            if (clearOfTrees(level, spot, spacing) && free.test(spot)) {
                return Optional.of(spot);
            }
        }
        return Optional.empty();
    }

    /** No log or sapling within {@code spacing} blocks of {@code spot}, one block up or down. */
    private static boolean clearOfTrees(class_3218 level, class_2338 spot, int spacing) {
        for (int dx = -spacing; dx <= spacing; dx++) {
            for (int dz = -spacing; dz <= spacing; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    class_2680 state = level.method_8320(spot.method_10069(dx, dy, dz));
                    if (Trees.isLog(state) || state.method_26164(class_3481.field_15462)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Ground a sapling is planted in. */
    public static boolean isSoil(class_2680 state) {
        return state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566);
    }

    public static boolean isSapling(class_1799 stack) {
        return saplingState(stack).isPresent();
    }

    /** The block state a sapling stack plants, or empty when the stack holds no sapling. */
    public static Optional<class_2680> saplingState(class_1799 stack) {
        if (stack.method_7909() instanceof class_1747 item
                && item.method_7711().method_9564().method_26164(class_3481.field_15462)) {
            return Optional.of(item.method_7711().method_9564());
        }
        return Optional.empty();
    }
}
