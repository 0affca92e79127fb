/*
 * Forwards settlement queries and changes to the registry held by one SettlementSavedData. Every
 * mutating method first checks isReadOnly and, when it is set, returns a DATA_READ_ONLY failure,
 * false, zero or an empty Optional without calling the registry; queries skip that check.
 * Founding, territory growth and founding validation pass in the current SettlementConfig rules,
 * read at call time. Successful founding, transitions, deletions and building changes are logged
 * to ModLog.SETTLEMENT, and new ids come from UUID::randomUUID suppliers handed to the registry.
 */
package mc.mental.settlement;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingType;
import mc.mental.compat.VersionCompat;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.data.SettlementSavedData;
import mc.mental.debug.ModLog;
import mc.mental.household.FoodState;
import mc.mental.job.Labour;
import mc.mental.military.MilitaryRecord;
import mc.mental.placement.TownHallPlacement;
import mc.mental.quest.QuestLog;
import mc.mental.resident.ResidentRecord;
import mc.mental.simulation.AbstractState;
import mc.mental.territory.TerritoryIndex;
import mc.mental.village.LandmarkRecord;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.server.MinecraftServer;

/**
 * The application service for inspecting and mutating settlements.
 *
 * <p>While the saved data is read-only, every <em>mutation</em> refuses. Reads keep
 * working off the in-memory state, so players can still look around.
 */
public final class SettlementManager {
    private final MinecraftServer server;
    /**
     * Source of both the read-only flag and the registry; every method below goes through it.
     */
    private final SettlementSavedData data;

    private SettlementManager(MinecraftServer server, SettlementSavedData data) {
        this.server = server;
        this.data = data;
    }

    /** Handle for the (single, overworld) settlement database. */
    public static SettlementManager get(MinecraftServer server) {
        // A new manager is built on every call; the data is fetched from the level's data storage
        // by SettlementSavedData.TYPE.
        return new SettlementManager(server, server.method_30002().method_17983()
                .method_17924(SettlementSavedData.TYPE));
    }

    // ---- Queries (reads: always allowed) ----

    public Collection<Settlement> all() {
        return data.registry().all();
    }

    public Optional<Settlement> get(UUID id) {
        return data.registry().get(id);
    }

    public Optional<Settlement> findAt(class_3218 level, class_2338 pos) {
        // Only two coordinates of pos are passed along with the level's key, so the lookup does
        // not depend on height.
        return data.registry().findAt(level.method_27983().method_29177(), pos.method_10263(), pos.method_10260());
    }

    public Optional<Settlement> findByName(String name) {
        return data.registry().findByName(name);
    }

    /**
     * Pre-flight for founding: the same checks {@link #found} applies, minus the write.
     */
    public Optional<SettlementError> validateFounding(class_3218 level, class_2338 townHallPos,
                                                      String name, int radius) {
        // Checked before any other validation, so a read-only store reports DATA_READ_ONLY even
        // for an otherwise invalid request.
        if (data.isReadOnly()) {
            return Optional.of(SettlementError.of(SettlementError.Kind.DATA_READ_ONLY));
        }
        // The request has no founder and no placement plan; the rules are the same config rules
        // found() passes.
        return data.registry().validateFounding(new SettlementRegistry.FoundingRequest(
                        name, Optional.empty(), level.method_27983().method_29177(), townHallPos, radius,
                        level.method_8510()),
                SettlementConfig.get().rules());
    }

    /** The default name for a player's town ("&lt;player&gt;'s Settlement"), checked
     * against existing settlements so it is not already taken. */
    public String defaultNameFor(String playerName) {
        // Tries "<player>'s Settlement", then " 2", " 3" and so on until findByName finds nothing,
        // e.g. returns "Alex's Settlement 2" when "Alex's Settlement" exists.
        return SettlementNames.defaultName(playerName, name -> data.registry().findByName(name).isPresent());
    }

    // ---- Mutations ----

    public SettlementResult<Settlement> found(class_3218 level, class_2338 townHallPos, String name,
                                              Optional<UUID> founder, int radius) {
        // Same as the full overload with no town hall placement plan.
        return found(level, townHallPos, name, founder, radius, Optional.empty());
    }

    /** Founds a settlement, optionally with a town hall placement {@code plan}
     * (see {@link TownHallPlacement}). */
    public SettlementResult<Settlement> found(class_3218 level, class_2338 townHallPos, String name,
                                              Optional<UUID> founder, int radius,
                                              Optional<TownHallPlacement> plan) {
        // Refuses before the request is built, so nothing reaches the registry.
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        var request = new SettlementRegistry.FoundingRequest(
                name, founder, level.method_27983().method_29177(),
                townHallPos, radius, level.method_8510(), plan);
        SettlementResult<Settlement> result = data.registry()
                .found(request, SettlementConfig.get().rules(), UUID::randomUUID);
        // Logged only on success; an absent founder is logged as "server".
        result.successValue().ifPresent(s -> ModLog.SETTLEMENT.info("Founded {} (founder {})",
                s, founder.map(UUID::toString).orElse("server")));
        return result;
    }

    public SettlementResult<Settlement> transition(UUID id, SettlementStatus next) {
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        // The registry decides whether the move to next is allowed; only a success is logged.
        SettlementResult<Settlement> result = data.registry().transition(id, next);
        result.successValue().ifPresent(s -> ModLog.SETTLEMENT.info("{} -> {}", s.shortId(), next));
        return result;
    }

    public SettlementResult<Settlement> rename(UUID id, String name) {
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        // Unlike the other settlement mutations, a rename is not logged.
        return data.registry().rename(id, name);
    }

    public SettlementResult<Settlement> delete(UUID id) {
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        // Looked up before removal so the removed settlement can still be logged and returned.
        Optional<Settlement> settlement = data.registry().get(id);
        // A missing id and a false result from remove both produce NOT_FOUND, with the id as the
        // message argument.
        if (settlement.isEmpty() || !data.registry().remove(id)) {
            return SettlementResult.failure(SettlementError.Kind.NOT_FOUND, id);
        }
        ModLog.SETTLEMENT.info("Deleted {}", settlement.get());
        return SettlementResult.success(settlement.get());
    }

    // ---- Chunks, residents and landmarks ----

    public List<Settlement> findTouchingChunk(class_3218 level, int chunkX, int chunkZ) {
        // Returns a list because several settlements can touch one chunk.
        return data.registry().findTouchingChunk(level.method_27983().method_29177(), chunkX, chunkZ);
    }

    public Optional<Settlement> settlementOfResident(UUID entityId) {
        return data.registry().settlementOfResident(entityId);
    }

    public boolean upsertResident(UUID settlementId, ResidentRecord resident) {
        // False means either the store is read-only or the registry rejected the record; the
        // registry is not called when read-only.
        return !data.isReadOnly() && data.registry().upsertResident(settlementId, resident);
    }

    public Optional<Settlement> removeResident(UUID entityId) {
        // An empty result covers both read-only and no settlement holding this resident.
        return data.isReadOnly() ? Optional.empty() : data.registry().removeResident(entityId);
    }

    public boolean putLandmark(UUID settlementId, LandmarkRecord landmark) {
        return !data.isReadOnly() && data.registry().putLandmark(settlementId, landmark);
    }

    public boolean removeLandmark(UUID settlementId, class_2338 pos) {
        return !data.isReadOnly() && data.registry().removeLandmark(settlementId, pos);
    }

    public int reconcileLandmarksInChunk(UUID settlementId, int chunkX, int chunkZ,
            Collection<LandmarkRecord> present) {
        // Zero when read-only; otherwise the registry's count for this chunk.
        return data.isReadOnly() ? 0
                : data.registry().reconcileLandmarksInChunk(settlementId, chunkX, chunkZ, present);
    }

    public Optional<ConstructionProject> updateTownHallProject(
            UUID settlementId,
            UnaryOperator<ConstructionProject> update) {
        // The registry applies update to the stored project; empty when read-only.
        return data.isReadOnly() ? Optional.empty()
                : data.registry().updateTownHallProject(settlementId, update);
    }

    public boolean setLevel(UUID settlementId, int level) {
        return !data.isReadOnly() && data.registry().setLevel(settlementId, level);
    }

    /** Grows territory to {@code radius}, subject to the configured rules. */
    public boolean growTerritory(UUID settlementId, int radius) {
        // Rules are read from the config on each call, so limit changes apply to the next growth.
        return !data.isReadOnly()
                && data.registry().growTerritory(settlementId, radius, SettlementConfig.get().rules());
    }

    public Optional<MilitaryRecord> updateMilitary(UUID settlementId,
            UnaryOperator<MilitaryRecord> update) {
        return data.isReadOnly() ? Optional.empty()
                : data.registry().updateMilitary(settlementId, update);
    }

    public Optional<QuestLog> updateQuests(UUID settlementId,
            UnaryOperator<QuestLog> update) {
        return data.isReadOnly() ? Optional.empty()
                : data.registry().updateQuests(settlementId, update);
    }

    public boolean setTownHallProject(UUID settlementId,
            ConstructionProject project) {
        return !data.isReadOnly() && data.registry().setTownHallProject(settlementId, project);
    }

    public boolean clearTownHallProject(UUID settlementId) {
        return !data.isReadOnly() && data.registry().clearTownHallProject(settlementId);
    }

    /** Read-only pre-flight check for a building's bounds (no mutation). */
    public Optional<SettlementError> validateBuilding(UUID settlementId,
            class_3341 bounds) {
        // Unlike the boolean mutations, read-only is reported as an error here; an empty result
        // means the bounds passed.
        return data.isReadOnly()
                ? Optional.of(SettlementError.of(SettlementError.Kind.DATA_READ_ONLY))
                : data.registry().validateBuilding(settlementId, bounds);
    }

    // ---- Buildings ----

    public SettlementResult<BuildingRecord> registerBuilding(UUID settlementId, BuildingType type,
                                                             class_3341 bounds, long gameTime) {
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        SettlementResult<BuildingRecord> result = data.registry()
                .registerBuilding(settlementId, type, bounds, gameTime, UUID::randomUUID);
        // Logs type, short id and bounds only for a successful registration.
        result.successValue().ifPresent(b -> ModLog.SETTLEMENT.info("Registered {} {} at {}",
                b.type(), b.shortId(), b.bounds()));
        return result;
    }

    public SettlementResult<BuildingRecord> unregisterBuilding(UUID settlementId, UUID buildingId) {
        if (data.isReadOnly()) {
            return SettlementResult.failure(SettlementError.Kind.DATA_READ_ONLY);
        }
        // The registry returns the removed record, which is logged on success.
        SettlementResult<BuildingRecord> result = data.registry().unregisterBuilding(settlementId, buildingId);
        result.successValue().ifPresent(b -> ModLog.SETTLEMENT.info("Unregistered {} {}", b.type(), b.shortId()));
        return result;
    }

    public Optional<Labour> updateLabour(UUID settlementId,
            UnaryOperator<Labour> update) {
        // Empty both when read-only and when the registry returns nothing.
        return data.isReadOnly() ? Optional.empty()
                : data.registry().updateLabour(settlementId, update);
    }

    public boolean updateSimulation(UUID settlementId,
            AbstractState state,
            Map<UUID, FoodState> food) {
        // Passes the simulation state and per-id food map together in one registry call.
        return !data.isReadOnly() && data.registry().updateSimulation(settlementId, state, food);
    }

    public boolean updateHouseholdFood(UUID settlementId,
            Map<UUID, FoodState> food) {
        return !data.isReadOnly() && data.registry().updateHouseholdFood(settlementId, food);
    }

    /** Rebuilds the households of every settlement the registry flagged since the
     * last pass; returns how many were changed. */
    public int rebalancePendingHouseholds(long gameTime) {
        if (data.isReadOnly()) {
            // Returns before takeHouseholdUpdates is called, so flagged settlements are not taken
            // while read-only.
            return 0;
        }
        int changed = 0;
        // takeHouseholdUpdates is called once per pass; a settlement counts only when
        // rebalanceHouseholds reports a change.
        for (UUID id : data.registry().takeHouseholdUpdates()) {
            if (data.registry().rebalanceHouseholds(id, UUID::randomUUID, gameTime)) {
                changed++;
            }
        }
        return changed;
    }

    /** Whether {@code player} may administer {@code settlement}: server OP or Owner. */
    public boolean canAdminister(class_3222 player, Settlement settlement) {
        // An OP passes without a role lookup; otherwise only the OWNER role for the player's id
        // qualifies.
        return VersionCompat.isOp(server, player)
                || settlement.roleOf(player.method_5667())
                        .filter(role -> role == SettlementRole.OWNER).isPresent();
    }

    /** Live indexes by dimension. */
    public Map<class_2960, TerritoryIndex> territoryIndexes() {
        // Returns the registry's map keyed by dimension id, as the registry provides it.
        return data.registry().indexes();
    }

    public boolean isReadOnly() {
        // Lets callers check up front instead of interpreting each refusal.
        return data.isReadOnly();
    }

    /** Number of quarantined records. */
    public int quarantinedCount() {
        // Read from the saved data, not the registry.
        return data.quarantinedCount();
    }
}
