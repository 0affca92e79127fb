/*
 * Holds one settlement's state in memory and converts it to and from saved data through CODEC.
 * Decoding runs through the longest constructor, which copies the member map, keys the resident,
 * landmark and building lists into insertion-ordered maps (the first entry wins on a duplicate
 * key) and clamps the level. The shorter constructors only fill in defaults and delegate down the
 * chain. Readers get getters and unmodifiable views, while package-private setters and put/remove
 * methods change state in place. Derived values such as residences, buildingAt and stats are
 * recomputed from those maps on every call.
 */
package mc.mental.settlement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingType;
import mc.mental.construction.ConstructionProject;
import mc.mental.household.HouseholdPlanner;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.Labour;
import mc.mental.military.MilitaryRecord;
import mc.mental.placement.TownHallPlacement;
import mc.mental.progress.TownHallLevel;
import mc.mental.quest.QuestLog;
import mc.mental.resident.ResidentRecord;
import mc.mental.simulation.AbstractState;
import mc.mental.territory.SettlementTerritory;
import mc.mental.village.LandmarkRecord;
import mc.mental.village.SettlementStats;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * A settlement: a named community with members, a place in the world and a territory.
 * Nothing here reads or writes the world.
 *
 * <p>Mutation is package-private.
 */
public final class Settlement {
    /** Longest allowed settlement name. */
    public static final int MAX_NAME_LENGTH = 32;

    /**
     * Encoding turns the resident, landmark and building maps into lists of their values in map
     * order, and bundles the last five fields into an Extras. Decoding unpacks that Extras and
     * passes everything to the twenty-argument constructor, which rebuilds the maps from the
     * lists. The name must be 1 to MAX_NAME_LENGTH characters to decode. Most optional keys fall
     * back to empty collections, Optional.empty or zero.
     */
    public static final Codec<Settlement> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("id").forGetter(Settlement::id),
            Codec.string(1, MAX_NAME_LENGTH).fieldOf("name").forGetter(Settlement::name),
            class_4844.field_25122.optionalFieldOf("founder").forGetter(Settlement::founder),
            Codec.unboundedMap(class_4844.field_41525, SettlementRole.CODEC)
                    .optionalFieldOf("members", Map.of())
                    .forGetter(Settlement::members),
            class_2960.field_25139.fieldOf("dimension").forGetter(Settlement::dimension),
            class_2338.field_25064.fieldOf("town_hall_pos").forGetter(Settlement::townHallPos),
            SettlementStatus.CODEC.fieldOf("status").forGetter(Settlement::status),
            SettlementTerritory.CODEC.fieldOf("territory").forGetter(Settlement::territory),
            Codec.LONG.optionalFieldOf("created_game_time", 0L).forGetter(Settlement::createdGameTime),
            TownHallPlacement.CODEC.optionalFieldOf("town_hall_plan").forGetter(Settlement::townHallPlan),
            ResidentRecord.CODEC.listOf().optionalFieldOf("residents", List.of())
                    .forGetter(s -> List.copyOf(s.residents.values())),
            LandmarkRecord.CODEC.listOf().optionalFieldOf("landmarks", List.of())
                    .forGetter(s -> List.copyOf(s.landmarks.values())),
            ConstructionProject.CODEC.optionalFieldOf("town_hall_project")
                    .forGetter(Settlement::townHallProject),
            BuildingRecord.CODEC.listOf().optionalFieldOf("buildings", List.of())
                    .forGetter(s -> List.copyOf(s.buildings.values())),
            HouseholdRecord.CODEC.listOf().optionalFieldOf("households", List.of())
                    .forGetter(Settlement::households),
            Extras.MAP_CODEC.forGetter(s -> new Extras(
                    s.labour, s.abstractState, s.level, s.military, s.quests))
    ).apply(i, (id, name, founder, members, dimension, pos, status, territory, created,
                plan, residents, landmarks, project, buildings, households, extras) -> new Settlement(
            id, name, founder, members, dimension, pos, status, territory, created, plan,
            residents, landmarks, project, buildings, households,
            extras.labour, extras.abstractState, extras.level, extras.military, extras.quests)));

    private final UUID id;
    private String name;
    private final Optional<UUID> founder;
    /**
     * Owned by this object: the constructor copies the caller's map, so later changes by the
     * caller do not reach it.
     */
    private final Map<UUID, SettlementRole> members;
    private final class_2960 dimension;
    private final class_2338 townHallPos;
    private SettlementStatus status;
    private SettlementTerritory territory;
    private final long createdGameTime;
    /**
     * Final with no setter, so the plan chosen at creation or load stays fixed for the object's
     * life, unlike townHallProject.
     */
    private final Optional<TownHallPlacement> townHallPlan;
    /**
     * Keyed by entity id. Because it is linked, iteration follows registration order, and the
     * codec writes values in that order, so the order survives a save and load.
     */
    private final Map<UUID, ResidentRecord> residents = new LinkedHashMap<>();
    /**
     * Keyed by position, so at most one landmark is stored per block position.
     */
    private final Map<class_2338, LandmarkRecord> landmarks = new LinkedHashMap<>();
    private Optional<ConstructionProject> townHallProject;
    /**
     * Keyed by building id, in insertion order. buildingAt depends on this order when bounds
     * overlap.
     */
    private final Map<UUID, BuildingRecord> buildings = new LinkedHashMap<>();
    /**
     * Always an unmodifiable copy, which is why households() can return it directly.
     */
    private List<HouseholdRecord> households = List.of();
    private Labour labour = Labour.EMPTY;
    private AbstractState abstractState = AbstractState.EMPTY;
    private int level = 1;
    private MilitaryRecord military = MilitaryRecord.EMPTY;
    private QuestLog quests = QuestLog.EMPTY;

    /** A fresh settlement carrying no built state of its own yet. */
    Settlement(
            UUID id,
            String name,
            Optional<UUID> founder,
            Map<UUID, SettlementRole> members,
            class_2960 dimension,
            class_2338 townHallPos,
            SettlementStatus status,
            SettlementTerritory territory,
            long createdGameTime,
            Optional<TownHallPlacement> townHallPlan) {
        // Starts with no residents, landmarks, buildings, households or project, and with
        // Labour.EMPTY. The remaining defaults come from the constructors further down the chain.
        this(id, name, founder, members, dimension, townHallPos, status, territory, createdGameTime,
                townHallPlan, List.of(), List.of(), Optional.empty(), List.of(), List.of(), Labour.EMPTY);
    }

    Settlement(
            UUID id,
            String name,
            Optional<UUID> founder,
            Map<UUID, SettlementRole> members,
            class_2960 dimension,
            class_2338 townHallPos,
            SettlementStatus status,
            SettlementTerritory territory,
            long createdGameTime,
            Optional<TownHallPlacement> townHallPlan,
            List<ResidentRecord> residents,
            List<LandmarkRecord> landmarks,
            Optional<ConstructionProject> townHallProject,
            List<BuildingRecord> buildings,
            List<HouseholdRecord> households,
            Labour labour) {
        // Adds AbstractState.EMPTY and passes the rest through unchanged.
        this(id, name, founder, members, dimension, townHallPos, status, territory, createdGameTime,
                townHallPlan, residents, landmarks, townHallProject, buildings, households, labour,
                AbstractState.EMPTY);
    }

    Settlement(
            UUID id,
            String name,
            Optional<UUID> founder,
            Map<UUID, SettlementRole> members,
            class_2960 dimension,
            class_2338 townHallPos,
            SettlementStatus status,
            SettlementTerritory territory,
            long createdGameTime,
            Optional<TownHallPlacement> townHallPlan,
            List<ResidentRecord> residents,
            List<LandmarkRecord> landmarks,
            Optional<ConstructionProject> townHallProject,
            List<BuildingRecord> buildings,
            List<HouseholdRecord> households,
            Labour labour,
            AbstractState abstractState) {
        // Adds town hall level 1 and MilitaryRecord.EMPTY.
        this(id, name, founder, members, dimension, townHallPos, status, territory, createdGameTime,
                townHallPlan, residents, landmarks, townHallProject, buildings, households, labour,
                abstractState, 1, MilitaryRecord.EMPTY);
    }

    Settlement(
            UUID id,
            String name,
            Optional<UUID> founder,
            Map<UUID, SettlementRole> members,
            class_2960 dimension,
            class_2338 townHallPos,
            SettlementStatus status,
            SettlementTerritory territory,
            long createdGameTime,
            Optional<TownHallPlacement> townHallPlan,
            List<ResidentRecord> residents,
            List<LandmarkRecord> landmarks,
            Optional<ConstructionProject> townHallProject,
            List<BuildingRecord> buildings,
            List<HouseholdRecord> households,
            Labour labour,
            AbstractState abstractState,
            int level,
            MilitaryRecord military) {
        // Adds QuestLog.EMPTY and reaches the constructor that actually assigns the fields.
        this(id, name, founder, members, dimension, townHallPos, status, territory, createdGameTime,
                townHallPlan, residents, landmarks, townHallProject, buildings, households, labour,
                abstractState, level, military, QuestLog.EMPTY);
    }

    Settlement(
            UUID id,
            String name,
            Optional<UUID> founder,
            Map<UUID, SettlementRole> members,
            class_2960 dimension,
            class_2338 townHallPos,
            SettlementStatus status,
            SettlementTerritory territory,
            long createdGameTime,
            Optional<TownHallPlacement> townHallPlan,
            List<ResidentRecord> residents,
            List<LandmarkRecord> landmarks,
            Optional<ConstructionProject> townHallProject,
            List<BuildingRecord> buildings,
            List<HouseholdRecord> households,
            Labour labour,
            AbstractState abstractState,
            int level,
            MilitaryRecord military,
            QuestLog quests) {
        // Clamped rather than rejected: out-of-range levels are pulled into 1..3.
        this.level = Math.clamp(level, TownHallLevel.MIN_LEVEL, TownHallLevel.MAX_LEVEL);
        // A null for any reference argument fails here with a NullPointerException rather than
        // leaving a half-usable settlement.
        this.military = Objects.requireNonNull(military);
        this.quests = Objects.requireNonNull(quests);
        this.id = Objects.requireNonNull(id);
        this.name = Objects.requireNonNull(name);
        this.founder = Objects.requireNonNull(founder);
        // A null members map also throws, since the LinkedHashMap copy constructor cannot read it.
        this.members = new LinkedHashMap<>(members);
        this.dimension = Objects.requireNonNull(dimension);
        // The position is stored after passing through method_10062 rather than as the caller's
        // object, the same way ResidentRecord treats its positions.
        this.townHallPos = townHallPos.method_10062();
        this.status = Objects.requireNonNull(status);
        this.territory = Objects.requireNonNull(territory);
        this.createdGameTime = createdGameTime;
        this.townHallPlan = Objects.requireNonNull(townHallPlan);
        this.townHallProject = Objects.requireNonNull(townHallProject);
        // Field initialisers have already created the maps before this body runs. putIfAbsent
        // keeps the first record for a repeated id, so a list with two buildings sharing one id
        // yields just the first.
        buildings.forEach(b -> this.buildings.putIfAbsent(b.id(), b));
        this.households = List.copyOf(households);
        this.labour = Objects.requireNonNull(labour);
        this.abstractState = Objects.requireNonNull(abstractState);
        // As with buildings, the first resident for a repeated entity id wins.
        residents.forEach(r -> this.residents.putIfAbsent(r.entityId(), r));
        // The first landmark at a repeated position wins.
        landmarks.forEach(l -> this.landmarks.putIfAbsent(l.pos(), l));
    }

    // -- Identity ----------------------------------------------------------

    public UUID id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Optional<UUID> founder() {
        return founder;
    }

    /** Read-only view of the members and their roles. */
    public Map<UUID, SettlementRole> members() {
        // This is a live view, so roles added later by setRole appear in it, but callers cannot
        // change them through it.
        return Collections.unmodifiableMap(members);
    }

    public Optional<SettlementRole> roleOf(UUID player) {
        // Empty for players who are not members, since the map holds no null values.
        return Optional.ofNullable(members.get(player));
    }

    public class_2960 dimension() {
        return dimension;
    }

    // -- Location ----------------------------------------------------------

    public class_2338 townHallPos() {
        return townHallPos;
    }

    public SettlementStatus status() {
        return status;
    }

    public SettlementTerritory territory() {
        return territory;
    }

    public long createdGameTime() {
        return createdGameTime;
    }

    // -- Construction ------------------------------------------------------

    public Optional<TownHallPlacement> townHallPlan() {
        return townHallPlan;
    }

    /** Read-only view of the resident registry, in registration order. */
    public Map<UUID, ResidentRecord> residents() {
        // Like the other views, it reflects later putResident and removeResident calls.
        return Collections.unmodifiableMap(residents);
    }

    /** Read-only view of the landmark store, in insertion order. */
    public Map<class_2338, LandmarkRecord> landmarks() {
        return Collections.unmodifiableMap(landmarks);
    }

    public Optional<ConstructionProject> townHallProject() {
        return townHallProject;
    }

    /** Read-only view of the settlement's buildings, in insertion order. */
    public Map<UUID, BuildingRecord> buildings() {
        return Collections.unmodifiableMap(buildings);
    }

    public Labour labour() {
        return labour;
    }

    /** The town hall level, from 1 to 3. */
    public int level() {
        return level;
    }

    public MilitaryRecord military() {
        return military;
    }

    public QuestLog quests() {
        return quests;
    }

    public AbstractState abstractState() {
        return abstractState;
    }

    /** The households last set for this settlement, replaced wholesale on update. */
    public List<HouseholdRecord> households() {
        // Replaced as a whole by setHouseholds, never edited in place.
        return households;
    }

    /**
     * Every residence building's bounds and the number of bed landmarks inside it,
     * flattened for the household planner. Computed afresh on each call.
     */
    public List<HouseholdPlanner.Residence> residences() {
        // For each residence, it counts the landmarks that are beds inside that building's bounds.
        // For example, a residence holding three beds and a chest landmark gets a count of 3. The
        // cost grows with buildings multiplied by landmarks on each call.
        return buildings.values().stream()
                .filter(b -> b.type() == BuildingType.RESIDENCE)
                .map(b -> new HouseholdPlanner.Residence(
                        b.id(),
                        b.bounds(),
                        (int) landmarks.values().stream()
                                .filter(l -> l.type() == LandmarkRecord.Type.BED && b.contains(l.pos()))
                                .count()))
                .toList();
    }

    /** The first building containing {@code pos}, if any. */
    public Optional<BuildingRecord> buildingAt(class_2338 pos) {
        // When bounds overlap, the earliest-inserted building that contains the position is
        // returned. Empty if none contains it.
        return buildings.values().stream().filter(b -> b.contains(pos)).findFirst();
    }

    /** Statistics derived from the resident and landmark registries. */
    public SettlementStats stats() {
        // Passes the live collections and does not cache the result, so each call reflects the
        // current registries.
        return SettlementStats.of(residents.values(), landmarks.values());
    }

    /** A short identifier for logs and chat, where a full UUID is noise. */
    public String shortId() {
        // The text form of a UUID puts its first hyphen at index 8, so this returns the leading
        // eight hex digits, such as 1a2b3c4d for 1a2b3c4d-....
        return id.toString().substring(0, 8);
    }

    // -- Mutation (package-private) ----------------------------------------

    void setName(String name) {
        // No length check is made here, unlike the MAX_NAME_LENGTH bound applied on decode.
        this.name = Objects.requireNonNull(name);
    }

    void setStatus(SettlementStatus status) {
        this.status = Objects.requireNonNull(status);
    }

    void setTerritory(SettlementTerritory territory) {
        this.territory = Objects.requireNonNull(territory);
    }

    void setRole(UUID player, SettlementRole role) {
        // Replaces any earlier role for the same player. A new player is added at the end of the
        // iteration order.
        members.put(player, role);
    }

    void setTownHallProject(Optional<ConstructionProject> project) {
        // Pass Optional.empty to clear the project. Null is rejected.
        this.townHallProject = Objects.requireNonNull(project);
    }

    void setLabour(Labour updated) {
        this.labour = Objects.requireNonNull(updated);
    }

    void setLevel(int updated) {
        // Uses the same bounds as the constructor, so setLevel(5) stores 3 and setLevel(0) stores
        // 1.
        this.level = Math.clamp(updated, TownHallLevel.MIN_LEVEL, TownHallLevel.MAX_LEVEL);
    }

    void setMilitary(MilitaryRecord updated) {
        this.military = Objects.requireNonNull(updated);
    }

    void setQuests(QuestLog updated) {
        this.quests = Objects.requireNonNull(updated);
    }

    void setAbstractState(AbstractState updated) {
        this.abstractState = Objects.requireNonNull(updated);
    }

    void setHouseholds(List<HouseholdRecord> updated) {
        // List.copyOf takes a snapshot, so later changes to the caller's list do not show here,
        // and null elements are rejected.
        this.households = List.copyOf(updated);
    }

    void putBuilding(BuildingRecord building) {
        // Replacing an existing id keeps that building's original place in the iteration order, as
        // LinkedHashMap does for re-inserted keys.
        buildings.put(building.id(), building);
    }

    boolean removeBuilding(UUID buildingId) {
        // True only when a building with that id was present and has now been removed.
        return buildings.remove(buildingId) != null;
    }

    void putResident(ResidentRecord resident) {
        // Overwrites the previous record for the same entity id while keeping its registration
        // position, so refreshing a resident does not reorder the registry.
        residents.put(resident.entityId(), resident);
    }

    boolean removeResident(UUID entityId) {
        // True only when a resident with that id was present.
        return residents.remove(entityId) != null;
    }

    void putLandmark(LandmarkRecord landmark) {
        // A new landmark at an occupied position replaces the old one.
        landmarks.put(landmark.pos(), landmark);
    }

    boolean removeLandmark(class_2338 pos) {
        // True only when a landmark was stored at that position.
        return landmarks.remove(pos) != null;
    }

    @Override
    public String toString() {
        // Produces text such as Settlement[1a2b3c4d 'Name' STATUS @ dimension pos], using the
        // short id in place of the full UUID.
        return "Settlement[" + shortId() + " '" + name + "' " + status + " @ " + dimension + " "
                + townHallPos.method_23854() + "]";
    }

    /**
     * Further settlement fields, grouped into one map codec so {@link #CODEC} stays
     * within the group size limit. Every field is optional on decode.
     */
    record Extras(
            Labour labour,
            AbstractState abstractState,
            int level,
            MilitaryRecord military,
            QuestLog quests) {
        /**
         * Because this is a map codec added through forGetter, its keys are written in the same
         * object as the settlement's other keys, not nested under their own key. Missing keys
         * decode to the EMPTY values and level 1. The level is read through intRange with the same
         * bounds that the constructor clamps to.
         */
        static final MapCodec<Extras> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Labour.CODEC.optionalFieldOf("labour", Labour.EMPTY).forGetter(Extras::labour),
                AbstractState.CODEC
                        .optionalFieldOf("abstract_simulation", AbstractState.EMPTY)
                        .forGetter(Extras::abstractState),
                Codec.intRange(TownHallLevel.MIN_LEVEL, TownHallLevel.MAX_LEVEL)
                        .optionalFieldOf("town_hall_level", 1)
                        .forGetter(Extras::level),
                MilitaryRecord.CODEC
                        .optionalFieldOf("military", MilitaryRecord.EMPTY)
                        .forGetter(Extras::military),
                QuestLog.CODEC.optionalFieldOf("quests", QuestLog.EMPTY).forGetter(Extras::quests)
        ).apply(i, Extras::new));
    }
}
