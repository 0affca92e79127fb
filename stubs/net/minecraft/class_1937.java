/** Stand-in for Minecraft's World (intermediary class_1937). */
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * A plain world: block states in a map (unset positions are air), block entities created when a block with an
 * entity is placed, a list of entities, a host-advanced clock and a host-managed set of loaded chunks.
 */
public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    private static final int HORIZONTAL_LIMIT = 30_000_000;
    private static final int BOTTOM_Y = -64;
    private static final int TOP_Y_INCLUSIVE = 319;

    public final class_5819 field_9229;
    private final class_5321<class_1937> key;
    private final boolean client;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    /** Heights of the non-air blocks per column, for heightmaps and sky checks. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final class_2784 border = new class_2784();
    private final class_8109 damageSources = new class_8109();
    private long time;
    long timeOfDay;

    protected class_1937(class_5321<class_1937> key, boolean client) {
        this.key = key;
        this.client = client;
        this.field_9229 = class_5819.method_43049(key.method_29177().hashCode());
    }

    public boolean method_8608() {
        return client;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public @Nullable MinecraftServer method_8503() {
        return null;
    }

    // ---- blocks ----

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    public @Nullable class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * Stores the state; a changed block drops its old block entity and, if it is a block with an entity, gets a
     * new one. Returns false when outside the build limit or unchanged. Neighbour updates are not simulated.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (!method_24794(pos)) {
            return false;
        }
        class_2680 old = method_8320(pos);
        if (old.equals(state)) {
            return false;
        }
        class_2338 at = pos.method_10062();
        long column = columnKey(at.method_10263(), at.method_10260());
        if (state.method_26215()) {
            blocks.remove(at);
            TreeSet<Integer> heights = columns.get(column);
            if (heights != null) {
                heights.remove(at.method_10264());
                if (heights.isEmpty()) {
                    columns.remove(column);
                }
            }
        } else {
            blocks.put(at, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(at.method_10264());
        }
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(at);
            if (state.method_26204() instanceof class_2343 provider) {
                class_2586 blockEntity = provider.method_10123(at, state);
                if (blockEntity != null) {
                    blockEntities.put(at, blockEntity);
                }
            }
        }
        return true;
    }

    /** Stand-in only: every stored (non-air) block, for the host's saving. */
    public Map<class_2338, class_2680> blockStates() {
        return Collections.unmodifiableMap(blocks);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** Replaces the block with air; with {@code drop}, its drops are spawned as item entities (server only). */
    public boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        if (drop && this instanceof class_3218 world) {
            for (class_1799 stack : class_2248.method_9609(state, world, pos, method_8321(pos), breaker,
                    class_1799.field_8037)) {
                if (!stack.method_7960()) {
                    method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                            pos.method_10260() + 0.5, stack));
                }
            }
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** Sounds are not simulated. */
    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category,
            float volume, float pitch) {
    }

    /** Block-breaking cracks are client visuals; not simulated. */
    public void method_8517(int entityId, class_2338 pos, int progress) {
    }

    /** Sky is visible when no block at or above {@code pos} in its column has a collision shape. */
    public boolean method_8311(class_2338 pos) {
        TreeSet<Integer> heights = columns.get(columnKey(pos.method_10263(), pos.method_10260()));
        if (heights != null) {
            for (int y : heights.tailSet(pos.method_10264(), true)) {
                class_2338 at = new class_2338(pos.method_10263(), y, pos.method_10260());
                if (!method_8320(at).method_26220(this, at).method_1110()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One above the highest block in the column that counts for the heightmap; the bottom when none does. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        TreeSet<Integer> heights = columns.get(columnKey(x, z));
        if (heights != null) {
            for (int y : heights.descendingSet()) {
                class_2338 at = new class_2338(x, y, z);
                if (type.counts(this, at, method_8320(at))) {
                    return y + 1;
                }
            }
        }
        return BOTTOM_Y;
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()),
                pos.method_10260());
    }

    public int method_31607() {
        return BOTTOM_Y;
    }

    public int method_31600() {
        return TOP_Y_INCLUSIVE;
    }

    public boolean method_24794(class_2338 pos) {
        return pos.method_10264() >= BOTTOM_Y && pos.method_10264() <= TOP_Y_INCLUSIVE && isValidHorizontally(pos);
    }

    private static boolean isValidHorizontally(class_2338 pos) {
        return pos.method_10263() >= -HORIZONTAL_LIMIT && pos.method_10263() < HORIZONTAL_LIMIT
                && pos.method_10260() >= -HORIZONTAL_LIMIT && pos.method_10260() < HORIZONTAL_LIMIT;
    }

    public class_2784 method_8621() {
        return border;
    }

    public boolean method_8505(class_1657 player, class_2338 pos) {
        return border.method_11952(pos);
    }

    // ---- chunks ----

    public boolean method_8393(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkKey(chunkX, chunkZ));
    }

    public boolean method_8477(class_2338 pos) {
        return isValidHorizontally(pos) && method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** Stand-in only: the host loads and unloads chunks. */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (loaded) {
            loadedChunks.add(chunkKey(chunkX, chunkZ));
        } else {
            loadedChunks.remove(chunkKey(chunkX, chunkZ));
        }
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return new class_2818(this, new class_1923(chunkX, chunkZ));
    }

    Map<class_2338, class_2586> blockEntitiesIn(class_1923 chunk) {
        Map<class_2338, class_2586> found = new LinkedHashMap<>();
        blockEntities.forEach((pos, blockEntity) -> {
            if (pos.method_10263() >> 4 == chunk.field_9181 && pos.method_10260() >> 4 == chunk.field_9180) {
                found.put(pos, blockEntity);
            }
        });
        return found;
    }

    /** A unique key for the pair, its bits mixed (an odd multiplier) so that Long's hash spreads nearby pairs. */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ((chunkX & 0xFFFFFFFFL) | (chunkZ & 0xFFFFFFFFL) << 32) * 0x9E3779B97F4A7C15L;
    }

    private static long columnKey(int x, int z) {
        return chunkKey(x, z);
    }

    // ---- entities ----

    /** Adds the entity; false if it is removed or already here. */
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entities.containsKey(entity.method_5667())) {
            return false;
        }
        entity.world = this;
        entities.put(entity.method_5667(), entity);
        return true;
    }

    /** Called when an entity is removed (killed, discarded or unloaded). */
    void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667());
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : List.copyOf(entities.values())) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
                T candidate = type.cast(entity);
                if (predicate.test(candidate)) {
                    found.add(candidate);
                }
            }
        }
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, entity -> !(entity instanceof class_1657 player && player.method_7325()));
    }

    public @Nullable class_1297 method_66347(UUID uuid) {
        return entities.get(uuid);
    }

    // ---- time, randomness, misc ----

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    /** Stand-in only: the host advances the game time and the time of day. */
    public void advanceTime(long ticks) {
        time += ticks;
        timeOfDay += ticks;
    }

    public class_5819 method_8409() {
        return field_9229;
    }

    public class_1266 method_8404(class_2338 pos) {
        return new class_1266(timeOfDay);
    }

    public class_8109 method_48963() {
        return damageSources;
    }
}
