package mc.mental.village;

import java.util.List;
import java.util.Optional;

import mc.mental.debug.ModLog;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.territory.TerritoryCircle;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1646;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4140;
import net.minecraft.class_4153;
import net.minecraft.class_4158;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7473;
import net.minecraft.class_7477;

/**
 * Keeps settlement residents and landmarks in step with the world: villagers are registered as
 * they load, removed when they are gone for good, and landmarks are reconciled per loaded chunk.
 *
 * <p>{@code ServerEntityEvents.ENTITY_LOAD} fires for every entity, so the listener filters to
 * villagers on its own.
 */
public final class SettlementDiscovery {
    private SettlementDiscovery() {
    }

    public static void registerEvents() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof class_1646 villager) {
                onVillagerSeen(level, villager);
            }
        });

        // A villager that dies, converts, or leaves is taken off the roster here; nothing else
        // would remove him.
        //
        // Plain unloading fires this too, so only a permanent removal counts.
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof class_1646 && isPermanentRemoval(entity)) {
                // removeResident yields nothing for a villager who was no one's resident, so
                // strangers unload silently.
                SettlementManager.get(level.method_8503()).removeResident(entity.method_5667())
                        .ifPresent(settlement -> ModLog.SETTLEMENT.info("{} lost resident {} ({})",
                                settlement.shortId(), entity.method_5667(), entity.method_35049()));
            }
        });

        ServerChunkEvents.CHUNK_LOAD.register(SettlementDiscovery::onChunkLoad);
    }

    /** True when the entity is gone for good rather than merely unloaded. */
    static boolean isPermanentRemoval(class_1297 entity) {
        // A null reason and the two excluded reasons all keep the resident on the roster. Any
        // other reason removes him.
        class_1297.class_5529 reason = entity.method_35049();
        return reason != null
                && reason != class_1297.class_5529.field_27000
                && reason != class_1297.class_5529.field_27001;
    }

    /**
     * Reconciles landmarks in every loaded chunk a settlement's territory touches, then registers
     * every living villager inside the territory. Unloaded chunks are skipped and counted; their
     * landmarks are left untouched.
     *
     * <p>The returned counts let callers report whether the scan was complete
     * ({@link ScanResult#partial()}).
     */
    public static ScanResult scanLoaded(class_3218 level, Settlement settlement) {
        SettlementManager manager = SettlementManager.get(level.method_8503());
        int landmarkChanges = 0;
        int scanned = 0;
        int skipped = 0;
        // Counts are kept per circle. A chunk covered by two overlapping circles is reconciled and
        // counted twice.
        for (TerritoryCircle circle : settlement.territory().circles()) {
            for (int chunkX = circle.minChunkX(); chunkX <= circle.maxChunkX(); chunkX++) {
                for (int chunkZ = circle.minChunkZ(); chunkZ <= circle.maxChunkZ(); chunkZ++) {
                    // The loop walks the chunk square around the circle, and this skips the corner
                    // chunks the circle never reaches.
                    if (!circle.intersectsChunk(chunkX, chunkZ)) {
                        continue;
                    }

                    // An unloaded chunk is not reconciled at all, so its stored landmarks stay as
                    // they were. partial() reports this.
                    if (!level.method_14178().method_12123(chunkX, chunkZ)) {
                        skipped++;
                        continue;
                    }

                    scanned++;
                    landmarkChanges += manager.reconcileLandmarksInChunk(settlement.id(), chunkX, chunkZ,
                            landmarksInChunk(level, chunkX, chunkZ));
                }
            }
        }

        int registered = 0;
        for (TerritoryCircle circle : settlement.territory().circles()) {
            // The box is the square around the circle, with the upper bounds pushed one past the
            // edge so the last column is inside. For example, center 100 and radius 8 give x from
            // 92 to 109, which covers columns 92 to 108. The predicate then trims it to living
            // villagers inside the circle.
            class_238 bounds = new class_238(circle.centerX() - circle.radius(), level.method_31607(), circle.centerZ() - circle.radius(),
                    circle.centerX() + circle.radius() + 1, level.method_31600() + 1, circle.centerZ() + circle.radius() + 1);
            for (class_1646 villager : level.method_8390(class_1646.class, bounds,
                    candidate -> candidate.method_5805() && circle.contains(candidate.method_31477(), candidate.method_31479()))) {
                // Only upserts that report a change are counted. A villager in two overlapping
                // circles is offered twice.
                if (manager.upsertResident(settlement.id(), toRecord(level, villager))) {
                    registered++;
                }
            }
        }

        ModLog.SETTLEMENT.info("Scanned {}: {} resident update(s), {} landmark change(s), {} chunk(s) scanned, {} not loaded",
                settlement.shortId(), registered, landmarkChanges, scanned, skipped);
        return new ScanResult(registered, landmarkChanges, scanned, skipped);
    }

    /** What a {@link #scanLoaded} pass actually did, so callers can be honest about it. */
    public record ScanResult(int residentsRegistered, int landmarkChanges, int chunksScanned, int chunksSkipped) {
        /** True when some of the territory was unloaded and therefore NOT inspected. */
        public boolean partial() {
            // A settlement with no circles gives all zeros and is not partial.
            return chunksSkipped > 0;
        }
    }

    private static void onVillagerSeen(class_3218 level, class_1646 villager) {
        SettlementManager manager = SettlementManager.get(level.method_8503());
        Optional<Settlement> settlement = manager.findAt(level, villager.method_24515());

        if (settlement.isEmpty()) {
            // Outside every radius: count the outlier only if residency says he is ALREADY
            // someone's. A stranger walking through proves nothing.
            manager.settlementOfResident(villager.method_5667())
                    .filter(home -> home.dimension().equals(level.method_27983().method_29177()))
                    .ifPresent(home -> manager.upsertResident(home.id(), toRecord(level, villager)));
            return;
        }

        if (manager.upsertResident(settlement.get().id(), toRecord(level, villager))) {
            ModLog.SETTLEMENT.debug("{} registered/updated resident {}", settlement.get().shortId(), villager.method_5667());
        }
    }

    private static void onChunkLoad(class_3218 level, class_2818 chunk) {
        SettlementManager manager = SettlementManager.get(level.method_8503());
        class_1923 pos = chunk.method_12004();
        // Landmarks are read once per chunk, and only when some settlement touches it. The same
        // list is then reconciled against each touching settlement.
        List<Settlement> touching = manager.findTouchingChunk(level, pos.field_9181, pos.field_9180);
        if (touching.isEmpty()) {
            return;
        }

        List<LandmarkRecord> present = landmarksInChunk(level, pos.field_9181, pos.field_9180);
        for (Settlement settlement : touching) {
            int changes = manager.reconcileLandmarksInChunk(settlement.id(), pos.field_9181, pos.field_9180, present);
            if (changes > 0) {
                ModLog.SETTLEMENT.debug("{} reconciled {} landmark(s) in chunk {}", settlement.shortId(), changes, pos);
            }
        }
    }

    /**
     * Updates a settlement's landmarks when a block change adds or removes a bed, bell or job
     * site inside it.
     */
    public static void onPoiBlockChanged(class_3218 level, class_2338 pos, class_2680 oldState, class_2680 newState) {
        Optional<class_6880<class_4158>> oldType = class_7477.method_43989(oldState);
        Optional<class_6880<class_4158>> newType = class_7477.method_43989(newState);

        Optional<LandmarkRecord.Type> oldLandmark = oldType.flatMap(SettlementDiscovery::classify);
        Optional<LandmarkRecord.Type> newLandmark = newType.flatMap(SettlementDiscovery::classify);
        // Changes between two non-landmark states return before any settlement lookup.
        if (oldLandmark.isEmpty() && newLandmark.isEmpty()) {
            return;
        }

        SettlementManager manager = SettlementManager.get(level.method_8503());
        // Only the single settlement findAt returns is updated, and changes outside every
        // settlement are ignored.
        Optional<Settlement> settlement = manager.findAt(level, pos);
        if (settlement.isEmpty()) {
            return;
        }

        class_2338 immutable = pos.method_10062();
        // A landmark replaced by a different landmark goes through putLandmark alone.
        // removeLandmark runs only when the new state is no landmark.
        if (newLandmark.isPresent()) {
            manager.putLandmark(settlement.get().id(), new LandmarkRecord(newLandmark.get(), immutable, idOf(newType.get())));
        } else {
            manager.removeLandmark(settlement.get().id(), immutable);
        }
    }

    static List<LandmarkRecord> landmarksInChunk(class_3218 level, int chunkX, int chunkZ) {
        var landmarkHolders = level.method_19494().method_19123(
                holder -> classify(holder).isPresent(),
                new class_1923(chunkX, chunkZ),
                class_4153.class_4155.field_18489);

        return landmarkHolders
                .map(record -> new LandmarkRecord(
                        classify(record.method_19142()).orElseThrow(),
                        record.method_19141(),
                        idOf(record.method_19142())))
                .toList();
    }

    static Optional<LandmarkRecord.Type> classify(class_6880<class_4158> poiType) {
        // The checks run in order and the first match wins, so a type that matches BED is never
        // reported as BELL or JOB_SITE.
        if (poiType.method_40225(class_7477.field_39291)) {
            return Optional.of(LandmarkRecord.Type.BED);
        }
        if (poiType.method_40225(class_7477.field_39292)) {
            return Optional.of(LandmarkRecord.Type.BELL);
        }
        if (poiType.method_40220(class_7473.field_39262)) {
            return Optional.of(LandmarkRecord.Type.JOB_SITE);
        }
        return Optional.empty();
    }

    private static class_2960 idOf(class_6880<class_4158> poiType) {
        // Types without a key all share the same "unknown" id.
        return poiType.method_40230().map(class_5321::method_29177).orElse(class_2960.method_60656("unknown"));
    }

    /**
     * Captures everything the census cares about from a villager. Home and job site only count
     * when they are in this level.
     */
    static ResidentRecord toRecord(class_3218 level, class_1646 villager) {
        return new ResidentRecord(
                villager.method_5667(),
                villager.method_7231().comp_3521().method_40230().map(class_5321::method_29177)
                        .orElse(ResidentRecord.NO_PROFESSION),
                villager.method_7231().comp_3522(),
                villager.method_6109(),
                memoryInLevel(level, villager, class_4140.field_18438),
                memoryInLevel(level, villager, class_4140.field_18439),
                villager.method_24515(),
                level.method_8510()
        );
    }

    /** A memory only counts if it points into THIS dimension. */
    private static Optional<class_2338> memoryInLevel(class_3218 level, class_1646 villager, class_4140<class_4208> memory) {
        // A memory that points into another dimension becomes empty, just as if it were absent.
        return villager.method_18868().method_18904(memory)
                .filter(global -> global.comp_2207().equals(level.method_27983()))
                .map(class_4208::comp_2208);
    }
}
