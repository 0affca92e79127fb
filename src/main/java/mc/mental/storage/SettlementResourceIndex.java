package mc.mental.storage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.settlement.Settlement;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * The warehouse and granary contents of one settlement, by item.
 *
 * <p>This index rebuilds at most once per {@link #RESCAN_TICKS} (or sooner when the set of
 * stores changes) and serves queries from memory in between.
 */
public final class SettlementResourceIndex {

    /**
     * Rescan period, in the same units as the now passed to refresh.
     */
    public static final long RESCAN_TICKS = 200L;

    /** A container's building type and what is in it. */
    private record Stored(BuildingType building, Map<class_1792, Integer> counts) {
    }

    private final Map<class_2338, Stored> containers = new HashMap<>();
    /**
     * Long.MIN_VALUE marks "never scanned". The sentinel is checked before now - scannedAt, which
     * would overflow against it.
     */
    private long scannedAt = Long.MIN_VALUE;
    private int buildingSignature;

    /** Rescans when due; cheap no-op otherwise. */
    public void refresh(class_3218 level, Settlement settlement, long now) {
        List<BuildingRecord> stores = settlement.buildings().values().stream()
                .filter(b -> b.type() == BuildingType.WAREHOUSE
                        || b.type() == BuildingType.GRANARY)
                .toList();
        // Rebuild early when the set of stores changed; the now >= scannedAt check keeps a clock
        // that went backwards from freezing the cache.
        int signature = stores.hashCode();
        // The cached scan is reused only when one exists, the store list hashes the same, and now
        // is less than RESCAN_TICKS past scannedAt. For example, a scan at 1000 is reused through
        // 1199 and rebuilt at 1200.
        if (scannedAt != Long.MIN_VALUE && signature == buildingSignature
                && now >= scannedAt && now - scannedAt < RESCAN_TICKS) {
            return;
        }
        // Cleared before rescanning, so containers of stores that are not loaded drop out until a
        // later scan finds them loaded.
        containers.clear();
        for (BuildingRecord store : stores) {
            if (!BuildingSurvey.isLoaded(level, store.bounds())) {
                continue;
            }
            BuildingSurvey.forEachStorage(level, store.bounds(),
                    be -> containers.put(be.method_11016().method_10062(),
                            new Stored(store.type(), countsOf((class_1263) be))));
        }
        buildingSignature = signature;
        scannedAt = now;
    }

    /** Patches one container's contents in place after a transfer touched it. */
    public void update(class_2338 pos, class_1263 container) {
        // Only positions found by the last scan are patched; unknown positions are ignored rather
        // than added.
        Stored existing = containers.get(pos);
        if (existing != null) {
            containers.put(pos, new Stored(existing.building(), countsOf(container)));
        }
    }

    /** True for any container this index counts stock in. */
    public boolean isWarehouseContainer(class_2338 pos) {
        return containers.containsKey(pos);
    }

    public int containerCount() {
        return containers.size();
    }

    /**
     * Summed as a long, so totals over many containers do not wrap int.
     */
    public long total(Predicate<class_1799> filter) {
        long sum = 0;
        for (Stored stored : containers.values()) {
            sum += count(stored.counts(), filter);
        }
        return sum;
    }

    /** Total across stores of one building type. */
    public long totalIn(BuildingType type, Predicate<class_1799> filter) {
        long sum = 0;
        for (Stored stored : containers.values()) {
            if (stored.building() == type) {
                sum += count(stored.counts(), filter);
            }
        }
        return sum;
    }

    public Optional<class_2338> findNearest(Predicate<class_1799> filter, class_2338 from) {
        return findNearest(filter, from, pos -> true);
    }

    /**
     * Nearest container with matching stock whose position passes {@code allowed}.
     */
    public Optional<class_2338> findNearest(Predicate<class_1799> filter, class_2338 from,
                                            Predicate<class_2338> allowed) {
        return findNearestIn(null, filter, from, allowed);
    }

    /** Nearest container with matching stock in stores of one building type. */
    public Optional<class_2338> findNearestIn(BuildingType type, Predicate<class_1799> filter,
                                              class_2338 from) {
        return findNearestIn(type, filter, from, pos -> true);
    }

    /**
     * {@code type == null} counts every store.
     */
    public Optional<class_2338> findNearestIn(BuildingType type,
                                              Predicate<class_1799> filter, class_2338 from,
                                              Predicate<class_2338> allowed) {
        // Candidates are compared by method_10262 against from. On a tie the entry visited first
        // stays, and HashMap iteration order is unspecified.
        class_2338 best = null;
        for (var entry : containers.entrySet()) {
            Stored stored = entry.getValue();
            if (type != null && stored.building() != type) {
                continue;
            }
            // A container is a candidate only if it holds at least one matching item and its
            // position passes allowed.
            if (count(stored.counts(), filter) <= 0 || !allowed.test(entry.getKey())) {
                continue;
            }
            if (best == null || entry.getKey().method_10262(from) < best.method_10262(from)) {
                best = entry.getKey();
            }
        }
        return Optional.ofNullable(best);
    }

    private static long count(Map<class_1792, Integer> counts, Predicate<class_1799> filter) {
        long sum = 0;
        for (var entry : counts.entrySet()) {
            // Filters see a plain stack of the item; counted stacks never carry changed components.
            if (filter.test(new class_1799(entry.getKey()))) {
                sum += entry.getValue();
            }
        }
        return sum;
    }

    private static Map<class_1792, Integer> countsOf(class_1263 container) {
        Map<class_1792, Integer> counts = new HashMap<>();
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 stack = container.method_5438(i);
            if (stack.method_7960() || !stack.method_57380().method_57848()) {
                continue; // stacks with changed components are left out; only plain items pool
            }
            // Counts of one item across slots add up; for example, slots of 64 and 10 give 74.
            counts.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
        }
        return counts;
    }
}
