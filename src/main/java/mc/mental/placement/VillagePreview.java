/*
 * Summarises village evidence around an anchor. It counts bed, bell and job-site points of
 * interest in loaded chunks within a territory circle, plus villagers standing inside that circle,
 * and flags the result as partial when chunks were skipped. summarize caches each result in a
 * shared static map keyed by dimension, anchor chunk and radius for a short span of game time.
 * compute does the scan, and clearCache empties the map.
 */
package mc.mental.placement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import mc.mental.territory.TerritoryCircle;

import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_4153;
import net.minecraft.class_4156;
import net.minecraft.class_4158;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7473;
import net.minecraft.class_7477;

public final class VillagePreview {
    /**
     * Cached summaries live for 100 game ticks. When the map reaches 64 keys it is emptied
     * entirely rather than evicting single entries.
     */
    private static final int CACHE_TICKS = 100;
    private static final int MAX_CACHE_ENTRIES = 64;
    /**
     * Beds and bells are matched by exact key and job sites by tag membership. compute tests beds,
     * then bells, then job sites, so a type matching several is counted once, in the first that
     * matches.
     */
    private static final Predicate<class_6880<class_4158>> BEDS =
            holder -> holder.method_40225(class_7477.field_39291);
    private static final Predicate<class_6880<class_4158>> BELLS =
            holder -> holder.method_40225(class_7477.field_39292);
    private static final Predicate<class_6880<class_4158>> JOB_SITES =
            holder -> holder.method_40220(class_7473.field_39262);
    private static final Predicate<class_6880<class_4158>> ANY_RELEVANT =
            BEDS.or(BELLS).or(JOB_SITES);

    /**
     * The key uses the anchor's chunk, not the block, so anchors anywhere in the same chunk share
     * one cached result even though their circle centres differ.
     */
    private record CacheKey(class_5321<class_1937> dimension, long anchorChunk, int radius) {}
    private record CacheEntry(Summary summary, long computedAt) {}
    private static final Map<CacheKey, CacheEntry> cache = new HashMap<>();

    public record Summary(int villagers, int beds, int jobSites, int bells, boolean partial) {
        public boolean isVillage() { return bells > 0 || villagers > 0; }
    }

    private VillagePreview() {}

    /** Counts village POIs in loaded chunks and villagers inside the territory circle; results are cached briefly. */
    public static Summary summarize(class_3218 world, class_2338 anchor, int radius) {
        CacheKey key = new CacheKey(world.method_27983(), class_1923.method_37232(anchor), radius);
        long now = world.method_8510();
        CacheEntry cached = cache.get(key);
        // Entries stamped later than now are ignored. An entry computed at tick 1000 is served
        // through tick 1099 and recomputed at 1100.
        if (cached != null && now >= cached.computedAt && now - cached.computedAt < CACHE_TICKS) {
            return cached.summary;
        }
        Summary summary = compute(world, anchor, radius);
        // Clearing before the put keeps the map at no more than 64 entries.
        if (cache.size() >= MAX_CACHE_ENTRIES) cache.clear();
        cache.put(key, new CacheEntry(summary, now));
        return summary;
    }

    /** Clears all cached summaries. */
    public static void clearCache() {
        cache.clear();
    }

    private static Summary compute(class_3218 world, class_2338 anchor, int radius) {
        TerritoryCircle circle = new TerritoryCircle(anchor.method_10263(), anchor.method_10260(), radius);
        class_4153 pois = world.method_19494();
        int beds = 0;
        int bells = 0;
        int jobSites = 0;
        boolean partial = false;
        for (int cx = circle.minChunkX(); cx <= circle.maxChunkX(); cx++) {
            for (int cz = circle.minChunkZ(); cz <= circle.maxChunkZ(); cz++) {
                // Chunks in the circle's bounding range but outside the circle are skipped. Chunks
                // that fail the method_12123 check are not scanned and mark the summary partial.
                if (!circle.intersectsChunk(cx, cz)) continue;
                if (!world.method_14178().method_12123(cx, cz)) {
                    partial = true;
                    continue;
                }
                for (class_4156 poi : pois.method_19123(ANY_RELEVANT, new class_1923(cx, cz), class_4153.class_4155.field_18489).toList()) {
                    class_2338 pos = poi.method_19141();
                    // A chunk can straddle the circle's edge, so each point of interest is
                    // re-tested against the circle.
                    if (!circle.contains(pos.method_10263(), pos.method_10260())) continue;
                    class_6880<class_4158> type = poi.method_19142();
                    if (BEDS.test(type)) beds++;
                    else if (BELLS.test(type)) bells++;
                    else if (JOB_SITES.test(type)) jobSites++;
                }
            }
        }
        // The box spans the full world height and the square around the anchor, with +1 on the
        // upper bounds to include the far blocks. The circle predicate then trims the square's
        // corners. For example, radius 16 at x 100 spans x 84 to 117.
        class_238 box = new class_238(
                anchor.method_10263() - radius, world.method_31607(), anchor.method_10260() - radius,
                anchor.method_10263() + radius + 1, world.method_31600() + 1, anchor.method_10260() + radius + 1
        );
        int villagers = world.method_8390(class_1646.class, box,
                villager -> circle.contains(villager.method_31477(), villager.method_31479())).size();
        return new Summary(villagers, beds, jobSites, bells, partial);
    }
}
