package mc.mental.building;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mc.mental.settlement.Settlement;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Observed item totals across the settlement's warehouse and granary containers.
 *
 * <p>Containers in unloaded chunks cannot be scanned; the snapshot counts those
 * buildings separately from the loaded ones.
 */
public final class SettlementStock {

    private SettlementStock() {}

    /** One line: an item and its observed total across loaded warehouse/granary buckets. */
    public record Line(class_1792 item, long count) {}

    /** The tally: top lines by count plus the loaded/unloaded building split. */
    public record Snapshot(List<Line> lines, int containers, int warehousesLoaded,
                           int warehousesNotLoaded) {}

    /** Builds the snapshot, summarised to at most {@code maxLines} item lines. */
    public static Snapshot compute(MinecraftServer server, Settlement settlement, int maxLines) {
        // If this comes back null, every warehouse and granary below is counted as not loaded.
        class_3218 level = server.method_3847(
                class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        Map<class_1792, Long> totals = new HashMap<>();
        int containers = 0;
        int loaded = 0;
        int notLoaded = 0;

        for (BuildingRecord building : settlement.buildings().values()) {
            // Only warehouses and granaries are tallied; other buildings count toward neither
            // total.
            if (building.type() != BuildingType.WAREHOUSE && building.type() != BuildingType.GRANARY) continue;
            if (level == null || !BuildingSurvey.isLoaded(level, building.bounds())) {
                notLoaded++;
                continue;
            }
            loaded++;
            // A one-element array, because the lambda below can only capture effectively final
            // locals.
            final int[] count = new int[1];
            BuildingSurvey.forEachStorage(level, building.bounds(), be -> {
                count[0]++;
                // Every storage handed over here must be a container, or this cast throws.
                class_1263 container = (class_1263) be;
                for (int slot = 0; slot < container.method_5439(); slot++) {
                    class_1799 stack = container.method_5438(slot);
                    // Empty slots are skipped. Totals are longs so that sums across many
                    // containers cannot overflow an int.
                    if (!stack.method_7960()) totals.merge(stack.method_7909(), (long) stack.method_7947(), Long::sum);
                }
            });
            containers += count[0];
        }

        List<Line> lines = new ArrayList<>(totals.entrySet().stream()
                .map(e -> new Line(e.getKey(), e.getValue())).toList());
        // Largest totals come first; the order of equal totals is not fixed, since they come from
        // a HashMap.
        lines.sort(Comparator.comparingLong(Line::count).reversed());
        // maxLines must not be negative, or subList throws. With 12 items and maxLines 5, five
        // lines are returned, but containers still counts every scanned container.
        return new Snapshot(lines.subList(0, Math.min(maxLines, lines.size())),
                containers, loaded, notLoaded);
    }
}
