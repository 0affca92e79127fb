package mc.mental.territory;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Answers "which settlement, if any, owns this block?" and "which settlements touch this
 * chunk?" through a map keyed by packed chunk coordinates.
 *
 * <p>Mutation is whole-territory: {@link #put} drops whatever the id held and indexes the new
 * shape.
 */
public final class TerritoryIndex {

    private record Entry(UUID id, SettlementTerritory territory) {}

    private final Long2ObjectOpenHashMap<List<Entry>> byChunk = new Long2ObjectOpenHashMap<>();
    private final Map<UUID, SettlementTerritory> territories = new HashMap<>();

    /** Indexes {@code territory} under {@code id}, replacing {@code id}'s previous territory. */
    public void put(UUID id, SettlementTerritory territory) {
        // Removing first clears chunks the old shape covered but the new one does not.
        remove(id);
        territories.put(id, territory);
        Entry entry = new Entry(id, territory);
        territory.forEachChunk(key -> {
            List<Entry> list = byChunk.computeIfAbsent(key, k -> new ArrayList<>(1));
            // Overlapping circles visit a chunk more than once; this check keeps one entry per
            // settlement per chunk.
            if (!list.contains(entry)) {
                list.add(entry);
            }
        });
    }

    public void remove(UUID id) {
        SettlementTerritory old = territories.remove(id);
        if (old == null) {
            return;
        }
        old.forEachChunk(key -> {
            List<Entry> list = byChunk.get(key);
            if (list != null) {
                // Matches by id, so every entry of this settlement in the chunk goes.
                list.removeIf(e -> e.id.equals(id));
                if (list.isEmpty()) {
                    byChunk.remove(key);
                }
            }
        });
    }

    /** The settlement owning the block at {@code (blockX, blockZ)}, if any. */
    public Optional<UUID> findAt(int blockX, int blockZ) {
        // >> 4 floors, so negative block coordinates land in the right chunk. The first entry
        // whose territory contains the block wins, so where territories overlap, the one indexed
        // earlier into that chunk is reported.
        List<Entry> list = byChunk.get(SettlementTerritory.chunkKey(blockX >> 4, blockZ >> 4));
        if (list != null) {
            for (Entry entry : list) {
                if (entry.territory.contains(blockX, blockZ)) {
                    return Optional.of(entry.id);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Every settlement whose territory touches the chunk — a boundary chunk can have several.
     */
    public List<UUID> settlementsTouchingChunk(int chunkX, int chunkZ) {
        List<Entry> list = byChunk.get(SettlementTerritory.chunkKey(chunkX, chunkZ));
        // Returns a new list, not a view of the index.
        return list == null ? List.of() : list.stream().map(Entry::id).toList();
    }

    public int indexedChunkCount() {
        return byChunk.size();
    }

    public int settlementCount() {
        return territories.size();
    }

    public void clear() {
        byChunk.clear();
        territories.clear();
    }
}
