package mc.mental.settlement;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingType;
import mc.mental.construction.ConstructionProject;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdPlanner;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.Labour;
import mc.mental.military.MilitaryRecord;
import mc.mental.placement.TownHallPlacement;
import mc.mental.quest.QuestLog;
import mc.mental.resident.ResidentRecord;
import mc.mental.simulation.AbstractState;
import mc.mental.territory.SettlementTerritory;
import mc.mental.territory.TerritoryCircle;
import mc.mental.territory.TerritoryIndex;
import mc.mental.village.LandmarkRecord;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3341;

/**
 * Registre de tous les règlements.
 * <ul>
 *   <li>les noms des règlements revendicateurs sont uniques (sans tenir compte de la casse) ;</li>
 *   <li>les territoires des règlements revendicateurs d'une même dimension sont disjoints ;</li>
 *   <li>chaque citoyen appartient à au plus un règlement revendicateur.</li>
 * </ul>
 * Les noms sont normalisés par {@link #normalizeName}.
 */
public final class SettlementRegistry {

    /** Bornes du rayon de territoire autorisé. */
    public record Rules(int minRadius, int maxRadius) {
    }

    /** Une demande de fondation de règlement. */
    public record FoundingRequest(
            String name,
            Optional<UUID> founder,
            class_2960 dimension,
            class_2338 townHallPos,
            int radius,
            long gameTime,
            Optional<TownHallPlacement> townHallPlan
    ) {
        /** Sans plan de mairie. */
        public FoundingRequest(
                String name,
                Optional<UUID> founder,
                class_2960 dimension,
                class_2338 townHallPos,
                int radius,
                long gameTime
        ) {
            this(name, founder, dimension, townHallPos, radius, gameTime, Optional.empty());
        }
    }

    public static final int MIN_BUILDING_SIZE = 3;
    public static final int MAX_BUILDING_SIZE = 128;

    /**
     * Insertion order makes all(), findByName and findOverlap report matches in registration
     * order.
     */
    private final Map<UUID, Settlement> byId = new LinkedHashMap<>();
    private final Map<class_2960, TerritoryIndex> indexes = new HashMap<>();
    private final Set<UUID> householdsDirty = new LinkedHashSet<>();
    /**
     * This maps entity ids to settlement ids, and it holds entries only for claiming settlements.
     */
    private final Map<UUID, UUID> residentIndex = new HashMap<>();
    /** Appelé après toute vraie mutation. */
    private Runnable changeListener = () -> { };

    /**
     * There is a single listener, so each call replaces the previous one.
     */
    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    public Optional<Settlement> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<Settlement> all() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public int size() {
        return byId.size();
    }

    /** Le règlement dont le territoire contient le point, s'il y en a un. */
    public Optional<Settlement> findAt(class_2960 dimension, int blockX, int blockZ) {
        TerritoryIndex index = indexes.get(dimension);
        // No index is created on lookup. A dimension without one has no indexed settlements.
        return index == null
                ? Optional.empty()
                : index.findAt(blockX, blockZ).map(byId::get);
    }

    /** Le règlement <b>revendicateur</b> portant ce nom, sans tenir compte de la casse. */
    public Optional<Settlement> findByName(String name) {
        // Stored names are already normalized by found and rename, so normalizing the query lets "
        // Foo   Bar " match "Foo Bar". Non-claiming settlements never block a name.
        String wanted = normalizeName(name).toLowerCase(Locale.ROOT);
        return byId.values().stream()
                .filter(s -> s.status().claimsTerritory())
                .filter(s -> s.name().toLowerCase(Locale.ROOT).equals(wanted))
                .findFirst();
    }

    /** Premier règlement revendicateur dont le territoire chevauche un bout quelconque de celui-ci. */
    public Optional<Settlement> findOverlap(class_2960 dimension, SettlementTerritory territory, UUID except) {
        // This is a linear scan over all settlements, not the index. except may be null, as in
        // validateFounding, and then nothing is excluded.
        return byId.values().stream()
                .filter(s -> !s.id().equals(except))
                .filter(s -> s.status().claimsTerritory())
                .filter(s -> s.dimension().equals(dimension))
                .filter(s -> s.territory().overlaps(territory))
                .findFirst();
    }

    public Map<class_2960, TerritoryIndex> indexes() {
        return Collections.unmodifiableMap(indexes);
    }

    /** Règlements revendicateurs qui ont une partie du territoire dans ce chunk. */
    public List<Settlement> findTouchingChunk(class_2960 dimension, int chunkX, int chunkZ) {
        TerritoryIndex index = indexes.get(dimension);
        return index == null
                ? List.of()
                : index.settlementsTouchingChunk(chunkX, chunkZ).stream().map(byId::get).toList();
    }

    public Optional<Settlement> settlementOfResident(UUID entityId) {
        return Optional.ofNullable(residentIndex.get(entityId)).map(byId::get);
    }

    /**
     * Ajoute ou rafraîchit un citoyen. Un citoyen ne peut appartenir qu'à un seul règlement
     * revendicateur : s'il est déjà inscrit ailleurs, l'enrôlement est refusé.
     * Le champ {@code registeredGameTime} est conservé si le citoyen est déjà connu.
     * Émet un {@code changeListener} uniquement si quelque chose a changé.
     *
     * @return {@code true} si un changement effectif (nouveau citoyen, ou champs modifiés) a été enregistré.
     */
    public boolean upsertResident(UUID settlementId, ResidentRecord resident) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return false;
        }
        // The resident index is the only cross-settlement guard. An entity already listed under
        // another settlement is refused here and is never moved.
        UUID owner = residentIndex.get(resident.entityId());
        if (owner != null && !owner.equals(settlementId)) {
            return false; // déjà inscrit dans un autre règlement
        }
        ResidentRecord existing = settlement.residents().get(resident.entityId());
        if (existing != null) {
            if (!existing.hasMeaningfulChangesComparedTo(resident)) {
                return false; // aucune vraie mutation à enregistrer
            }
            // Conserve le premier instant d'enrôlement quelles que soient les mises à jour
            resident = resident.withRegisteredGameTime(existing.registeredGameTime());
        }
        // Households are marked for replanning only for a new resident or a changed home. Other
        // field changes are stored without marking.
        if (existing == null || !existing.home().equals(resident.home())) {
            householdsDirty.add(settlementId);
        }
        settlement.putResident(resident);
        residentIndex.put(resident.entityId(), settlementId);
        changeListener.run();
        return true;
    }

    /**
     * Applique une transition sur le projet de mairie de ce règlement, et rien d'autre.
     * <ul>
     *   <li>rien à changer (règlement absent, non revendicateur, sans projet) → {@code empty};</li>
     *   <li>le projet est retourné par {@code update} et stocké tel quel ;</li>
     *   <li>{@code changeListener} n'émet que si le projet a réellement changé.</li>
     * </ul>
     */
    public Optional<ConstructionProject> updateTownHallProject(
            UUID settlementId,
            UnaryOperator<ConstructionProject> update
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null
                || !settlement.status().claimsTerritory()
                || settlement.townHallProject().isEmpty()) {
            return Optional.empty();
        }

        ConstructionProject current = settlement.townHallProject().get();
        ConstructionProject updated = update.apply(current);
        // Equality decides whether anything is emitted, so returning the current project is a
        // no-op. The operator must not return null, since equals is called on its result.
        if (updated.equals(current)) {
            return Optional.empty();
        }

        settlement.setTownHallProject(Optional.of(updated));
        changeListener.run();
        return Optional.of(updated);
    }

    /** Change le niveau d'un règlement revendicateur ; n'émet que si le niveau diffère. */
    public boolean setLevel(UUID settlementId, int level) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null
                || !settlement.status().claimsTerritory()
                || settlement.level() == level) {
            return false;
        }
        settlement.setLevel(level);
        changeListener.run();
        return true;
    }

    /**
     * Agrandit le territoire autour de la mairie. Le nouveau rayon doit dépasser l'actuel et
     * rester dans les bornes de {@code rules} et sous 1 000 000.
     */
    public boolean growTerritory(UUID settlementId, int radius, Rules rules) {
        // An equal radius is refused because growth must be strict. There is no lower-bound check,
        // since exceeding the current radius already implies it.
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()
                || radius <= settlement.territory().primary().radius()
                || radius > rules.maxRadius()
                || radius > TerritoryCircle.MAX_RADIUS) {
            return false;
        }

        // The territory is rebuilt as a single circle centred on the town hall, so any other shape
        // it had is replaced.
        SettlementTerritory grown = SettlementTerritory.single(
                settlement.townHallPos().method_10263(), settlement.townHallPos().method_10260(), radius);
        // This settlement is excluded, because otherwise its own current territory would always
        // overlap the grown one.
        if (findOverlap(settlement.dimension(), grown, settlementId).isPresent()) {
            return false; // un territoire n'avale jamais celui d'un autre
        }

        settlement.setTerritory(grown);
        // findAt and findTouchingChunk read the index, not the settlement, so the index must be
        // refreshed after setTerritory.
        reindex(settlement);
        changeListener.run();
        return true;
    }

    /**
     * Applique une transition sur le registre militaire du règlement, et rien d'autre.
     * Rien à changer → {@code empty}, et l'écouteur n'émet pas.
     */
    public Optional<MilitaryRecord> updateMilitary(
            UUID settlementId,
            UnaryOperator<MilitaryRecord> update
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return Optional.empty();
        }

        // The operator receives the stored record. Returning an equal record stores nothing and
        // emits nothing.
        MilitaryRecord updated = update.apply(settlement.military());
        if (updated.equals(settlement.military())) {
            return Optional.empty();
        }

        settlement.setMilitary(updated);
        changeListener.run();
        return Optional.of(updated);
    }

    public Optional<QuestLog> updateQuests(
            UUID settlementId,
            UnaryOperator<QuestLog> update
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return Optional.empty();
        }

        QuestLog updated = update.apply(settlement.quests());
        if (updated.equals(settlement.quests())) {
            return Optional.empty();
        }

        settlement.setQuests(updated);
        changeListener.run();
        return Optional.of(updated);
    }

    /**
     * Accroche le projet de mairie à un règlement, quel que soit son statut.
     * Inverse de {@link #clearTownHallProject}.
     */
    public boolean setTownHallProject(UUID settlementId, ConstructionProject project) {
        // This has no status check and always emits, even when the same project is set again.
        Settlement settlement = byId.get(settlementId);
        if (settlement == null) {
            return false;
        }
        settlement.setTownHallProject(Optional.of(project));
        if (project.reservesAnchor()) {
            // Le bâtiment de mairie est réservé dès que le projet réserve son emplacement.
            ensureTownHallBuilding(settlement);
        }
        changeListener.run();
        return true;
    }

    /** Retire le projet de mairie du règlement. */
    public boolean clearTownHallProject(UUID settlementId) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || settlement.townHallProject().isEmpty()) {
            return false;
        }
        settlement.setTownHallProject(Optional.empty());
        changeListener.run();
        return true;
    }

    /** Première incohérence trouvée, ou rien. */
    public Optional<SettlementError> validateBuilding(UUID settlementId, class_3341 bounds) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return Optional.of(SettlementError.of(SettlementError.Kind.NOT_FOUND, settlementId));
        }

        // This compares the smallest and largest of the three extents. For example, 2×10×10 fails
        // on the minimum and 3×3×129 fails on the maximum. Size errors are reported before
        // territory errors.
        int minSide = Math.min(bounds.method_35414(), Math.min(bounds.method_14660(), bounds.method_14663()));
        int maxSide = Math.max(bounds.method_35414(), Math.max(bounds.method_14660(), bounds.method_14663()));
        if (minSide < MIN_BUILDING_SIZE) {
            return Optional.of(SettlementError.of(SettlementError.Kind.BUILDING_TOO_SMALL, MIN_BUILDING_SIZE));
        }
        if (maxSide > MAX_BUILDING_SIZE) {
            return Optional.of(SettlementError.of(SettlementError.Kind.BUILDING_TOO_LARGE, MAX_BUILDING_SIZE));
        }

        SettlementTerritory territory = settlement.territory();
        // Only the four corner pairs of bounds are tested against the territory.
        if (!territory.contains(bounds.method_35415(), bounds.method_35417())
                || !territory.contains(bounds.method_35418(), bounds.method_35417())
                || !territory.contains(bounds.method_35415(), bounds.method_35420())
                || !territory.contains(bounds.method_35418(), bounds.method_35420())) {
            return Optional.of(SettlementError.of(SettlementError.Kind.BUILDING_OUTSIDE_TERRITORY, settlement.name()));
        }

        // The town hall is included in the overlap test. The first clash in building-map order is
        // the one reported.
        return settlement.buildings().values().stream()
                .filter(existing -> existing.bounds().method_14657(bounds))
                .findFirst()
                .map(existing -> SettlementError.of(
                        SettlementError.Kind.BUILDING_OVERLAP,
                        existing.type().method_15434(),
                        existing.shortId()));
    }

    /** Valide le bâtiment, puis l'enregistre sous un identifiant libre. */
    public SettlementResult<BuildingRecord> registerBuilding(
            UUID settlementId,
            BuildingType type,
            class_3341 bounds,
            long gameTime,
            Supplier<UUID> idGenerator
    ) {
        Optional<SettlementError> error = validateBuilding(settlementId, bounds);
        if (error.isPresent()) {
            return SettlementResult.failure(error.get());
        }
        Settlement settlement = byId.get(settlementId);
        UUID id;
        // This redraws until the id is free within this settlement only, since building ids are
        // unique per settlement. idGenerator must eventually yield an unused id, or the loop does
        // not end.
        do {
            id = idGenerator.get();
        } while (settlement.buildings().containsKey(id));
        BuildingRecord record = new BuildingRecord(id, type, bounds, gameTime);
        settlement.putBuilding(record);
        // Only residences feed household planning.
        if (type == BuildingType.RESIDENCE) {
            householdsDirty.add(settlementId);
        }
        changeListener.run();
        return SettlementResult.success(record);
    }

    /** La mairie elle-même ne peut pas être retirée. */
    public SettlementResult<BuildingRecord> unregisterBuilding(UUID settlementId, UUID buildingId) {
        Settlement settlement = byId.get(settlementId);
        BuildingRecord record = settlement == null ? null : settlement.buildings().get(buildingId);
        if (record == null) {
            return SettlementResult.failure(SettlementError.Kind.BUILDING_NOT_FOUND, buildingId);
        }
        // The town hall check runs after the lookup, so an unknown id reports BUILDING_NOT_FOUND
        // rather than BUILDING_PROTECTED.
        if (record.type() == BuildingType.TOWN_HALL) {
            return SettlementResult.failure(SettlementError.Kind.BUILDING_PROTECTED);
        }
        settlement.removeBuilding(buildingId);
        if (record.type() == BuildingType.RESIDENCE) {
            householdsDirty.add(settlementId);
        }
        changeListener.run();
        return SettlementResult.success(record);
    }

    /**
     * Applique une transition sur l'état du travail du règlement. {@code changeListener} n'émet
     * que si l'état a réellement changé.
     */
    public Optional<Labour> updateLabour(
            UUID settlementId,
            UnaryOperator<Labour> update
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return Optional.empty();
        }

        Labour updated = update.apply(settlement.labour());
        if (updated.equals(settlement.labour())) {
            return Optional.empty();
        }

        settlement.setLabour(updated);
        changeListener.run();
        return Optional.of(updated);
    }

    /**
     * Consomme les règlements dont les habitants, les résidences ou les lits ont bougé :
     * leurs maisonnées sont à replanifier.
     */
    public Set<UUID> takeHouseholdUpdates() {
        // The set is copied before clearing so the caller keeps the pending ids. The copy is
        // unmodifiable.
        Set<UUID> pending = Set.copyOf(householdsDirty);
        householdsDirty.clear();
        return pending;
    }

    /**
     * Replanifie les maisonnées d'un règlement. N'émet que si le plan diffère des
     * maisonnées actuelles.
     */
    public boolean rebalanceHouseholds(UUID settlementId, Supplier<UUID> idGenerator, long gameTime) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return false;
        }
        var plan = HouseholdPlanner.plan(
                settlement.households(),
                settlement.residents().values(),
                settlement.residences(),
                idGenerator,
                gameTime);
        // This is a list comparison, so the same households in another order count as a change and
        // are stored.
        if (plan.households().equals(settlement.households())) {
            return false;
        }
        settlement.setHouseholds(plan.households());
        changeListener.run();
        return true;
    }

    /** Enregistre l'état abstrait et, le cas échéant, la nourriture des maisonnées ; émet toujours. */
    public boolean updateSimulation(
            UUID settlementId,
            AbstractState state,
            Map<UUID, FoodState> foodByHousehold
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return false;
        }
        // The state is stored and the listener always runs, even when nothing differs. Households
        // missing from the map keep their food, and map entries without a household are ignored.
        settlement.setAbstractState(state);
        if (!foodByHousehold.isEmpty()) {
            settlement.setHouseholds(settlement.households().stream()
                    .map(h -> foodByHousehold.containsKey(h.id())
                            ? h.withFood(foodByHousehold.get(h.id())) : h)
                    .toList());
        }
        changeListener.run();
        return true;
    }

    /** Écrit l'état de nourriture des maisonnées, sans toucher à l'état abstrait. */
    public boolean updateHouseholdFood(UUID settlementId, Map<UUID, FoodState> foodByHousehold) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory() || foodByHousehold.isEmpty()) {
            return false;
        }
        List<HouseholdRecord> updated = settlement.households().stream()
                .map(h -> foodByHousehold.containsKey(h.id())
                        ? h.withFood(foodByHousehold.get(h.id())) : h)
                .toList();
        // Unlike updateSimulation, an unchanged result emits nothing.
        if (updated.equals(settlement.households())) {
            return false; // inchangé : rien à émettre
        }
        settlement.setHouseholds(updated);
        changeListener.run();
        return true;
    }

    private void markIfBed(UUID settlementId, LandmarkRecord landmark) {
        if (landmark.type() == LandmarkRecord.Type.BED) {
            householdsDirty.add(settlementId);
        }
    }

    /** Ajoute le bâtiment de mairie d'après le projet, s'il y a un projet et pas encore de mairie. */
    private static void ensureTownHallBuilding(Settlement settlement) {
        // If a TOWN_HALL building already exists, nothing happens, so a later project never moves
        // the recorded town hall bounds.
        if (settlement.townHallProject().isEmpty()
                || settlement.buildings().values().stream()
                .anyMatch(b -> b.type() == BuildingType.TOWN_HALL)) {
            return;
        }
        ConstructionProject project = settlement.townHallProject().get();
        class_3341 bounds = project.placement().bounds(project.footprint());
        // This is a name-based UUID derived only from the settlement id, so the same settlement
        // always gets the same town hall building id, including after a reload.
        UUID id = UUID.nameUUIDFromBytes(
                ("town_hall:" + settlement.id()).getBytes(StandardCharsets.UTF_8));
        // The building is stamped with the settlement's creation time, not the current game time.
        settlement.putBuilding(new BuildingRecord(id, BuildingType.TOWN_HALL, bounds,
                settlement.createdGameTime()));
    }

    public Optional<Settlement> removeResident(UUID entityId) {
        // The index entry is removed first. If the settlement is gone or does not list the entity,
        // the entry is still dropped but nothing is emitted.
        UUID settlementId = residentIndex.remove(entityId);
        Settlement settlement = settlementId == null ? null : byId.get(settlementId);
        if (settlement != null && settlement.removeResident(entityId)) {
            householdsDirty.add(settlementId);
            changeListener.run();
            return Optional.of(settlement);
        }
        return Optional.empty();
    }

    /** Inscrit un repère. La position est la clé — écraser une case remplace le repère précédent. */
    public boolean putLandmark(UUID settlementId, LandmarkRecord landmark) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null
                || !settlement.status().claimsTerritory()
                || landmark.equals(settlement.landmarks().get(landmark.pos()))) {
            return false;
        }
        // The previous landmark is read before putLandmark overwrites it. Both old and new are
        // checked, so replacing a bed with anything else still marks households.
        LandmarkRecord replaced = settlement.landmarks().get(landmark.pos());
        settlement.putLandmark(landmark);
        markIfBed(settlementId, landmark);
        if (replaced != null) {
            markIfBed(settlementId, replaced);
        }
        changeListener.run();
        return true;
    }

    public boolean removeLandmark(UUID settlementId, class_2338 pos) {
        Settlement settlement = byId.get(settlementId);
        // The landmark is read before removal so markIfBed can see its type.
        LandmarkRecord removed = settlement == null ? null : settlement.landmarks().get(pos);
        if (removed != null && settlement.removeLandmark(pos)) {
            markIfBed(settlementId, removed);
            changeListener.run();
            return true;
        }
        return false;
    }

    /**
     * Aligne les repères enregistrés d'un chunk sur ceux présents dans ce chunk et dans le
     * territoire. Renvoie le nombre de changements ; un résultat identique n'émet rien.
     */
    public int reconcileLandmarksInChunk(
            UUID settlementId,
            int chunkX,
            int chunkZ,
            Collection<LandmarkRecord> present
    ) {
        Settlement settlement = byId.get(settlementId);
        if (settlement == null || !settlement.status().claimsTerritory()) {
            return 0;
        }

        // Only landmarks inside both this chunk and the territory are kept. Stored landmarks in
        // the chunk that now fall outside the territory are therefore removed below.
        Map<class_2338, LandmarkRecord> wanted = new HashMap<>();
        for (LandmarkRecord landmark : present) {
            if (inChunk(landmark.pos(), chunkX, chunkZ)
                    && settlement.territory().contains(landmark.pos().method_10263(), landmark.pos().method_10260())) {
                wanted.put(landmark.pos(), landmark);
            }
        }

        int changes = 0;
        // The copy is needed because removeLandmark changes the map being iterated. A stored
        // landmark that differs from the wanted one at the same position is removed here and put
        // back in the next loop, so it counts as two changes.
        for (LandmarkRecord existing : List.copyOf(settlement.landmarks().values())) {
            if (inChunk(existing.pos(), chunkX, chunkZ) && !existing.equals(wanted.get(existing.pos()))) {
                settlement.removeLandmark(existing.pos());
                markIfBed(settlementId, existing);
                changes++;
            }
        }
        for (LandmarkRecord landmark : wanted.values()) {
            if (!landmark.equals(settlement.landmarks().get(landmark.pos()))) {
                settlement.putLandmark(landmark);
                markIfBed(settlementId, landmark);
                changes++;
            }
        }
        if (changes > 0) {
            changeListener.run();
        }
        return changes;
    }

    private static boolean inChunk(class_2338 pos, int chunkX, int chunkZ) {
        // The shift by 4 floor-divides by 16, so negatives round down: 15 gives 0, 16 gives 1, -1
        // gives -1 and -16 gives -1.
        return (pos.method_10263() >> 4) == chunkX && (pos.method_10260() >> 4) == chunkZ;
    }

    /** La première raison de refus, ou rien : nom, rayon, limites du monde, chevauchement. */
    public Optional<SettlementError> validateFounding(FoundingRequest request, Rules rules) {
        // A null self means any claiming settlement with this name blocks founding.
        Optional<SettlementError> nameError = validateName(request.name(), null);
        if (nameError.isPresent()) {
            return nameError;
        }
        if (request.radius() < rules.minRadius()
                || request.radius() > rules.maxRadius()
                || request.radius() > TerritoryCircle.MAX_RADIUS) {
            return Optional.of(SettlementError.of(
                    SettlementError.Kind.RADIUS_OUT_OF_RANGE,
                    request.radius(), rules.minRadius(), rules.maxRadius()));
        }

        int x = request.townHallPos().method_10263();
        int z = request.townHallPos().method_10260();
        // The widening to long matters because Math.abs(Integer.MIN_VALUE) stays negative as an
        // int and would slip past the bound.
        if (Math.abs((long) x) > TerritoryCircle.MAX_COORDINATE
                || Math.abs((long) z) > TerritoryCircle.MAX_COORDINATE) {
            return Optional.of(SettlementError.of(SettlementError.Kind.OUTSIDE_WORLD_LIMITS, x, z));
        }

        // The territory is checked against every claiming settlement in the same dimension, with
        // no exclusion.
        SettlementTerritory territory = SettlementTerritory.single(x, z, request.radius());
        return findOverlap(request.dimension(), territory, null)
                .map(other -> SettlementError.of(SettlementError.Kind.TERRITORY_OVERLAP, other.name()));
    }

    /** Valide la demande, puis crée le règlement à l'état {@code FOUNDING}, le stocke et émet. */
    public SettlementResult<Settlement> found(
            FoundingRequest request,
            Rules rules,
            Supplier<UUID> idGenerator
    ) {
        Optional<SettlementError> error = validateFounding(request, rules);
        if (error.isPresent()) {
            return SettlementResult.failure(error.get());
        }

        UUID id;
        // Settlement ids are redrawn until none in the registry matches. The same rule applies as
        // for building ids: the supplier must eventually yield a free one.
        do {
            id = idGenerator.get();
        } while (byId.containsKey(id));

        // The founder becomes the only OWNER. Without a founder the member map is empty.
        Map<UUID, SettlementRole> members = request.founder()
                .map(f -> Map.<UUID, SettlementRole>of(f, SettlementRole.OWNER))
                .orElse(Map.of());

        Settlement settlement = new Settlement(
                id,
                normalizeName(request.name()),
                request.founder(),
                members,
                request.dimension(),
                request.townHallPos(),
                SettlementStatus.FOUNDING,
                SettlementTerritory.single(
                        request.townHallPos().method_10263(), request.townHallPos().method_10260(), request.radius()),
                request.gameTime(),
                request.townHallPlan());
        // The settlement is inserted before the listener runs, so the listener already sees it
        // indexed.
        insert(settlement);
        changeListener.run();
        return SettlementResult.success(settlement);
    }

    /** Change le statut si la transition est permise, puis réindexe le territoire. */
    public SettlementResult<Settlement> transition(UUID id, SettlementStatus next) {
        Settlement settlement = byId.get(id);
        if (settlement == null) {
            return SettlementResult.failure(SettlementError.Kind.NOT_FOUND, id);
        }
        SettlementStatus current = settlement.status();
        if (!current.canTransitionTo(next)) {
            return SettlementResult.failure(
                    SettlementError.Kind.ILLEGAL_TRANSITION, current.method_15434(), next.method_15434());
        }

        settlement.setStatus(next); // le statut d'abord : reindex en dépend
        reindex(settlement);
        changeListener.run();
        return SettlementResult.success(settlement);
    }

    public SettlementResult<Settlement> rename(UUID id, String newName) {
        Settlement settlement = byId.get(id);
        if (settlement == null) {
            return SettlementResult.failure(SettlementError.Kind.NOT_FOUND, id);
        }
        // Passing the own id lets a settlement keep its name or change only its letter case.
        Optional<SettlementError> nameError = validateName(newName, id);
        if (nameError.isPresent()) {
            return SettlementResult.failure(nameError.get());
        }
        // This emits even when the normalized name equals the current one.
        settlement.setName(normalizeName(newName));
        changeListener.run();
        return SettlementResult.success(settlement);
    }

    /** Supprime définitivement un règlement, avec son territoire et ses citoyens indexés. */
    public boolean remove(UUID id) {
        // Removal works whatever the status is.
        Settlement removed = byId.remove(id);
        if (removed == null) {
            return false;
        }
        TerritoryIndex index = indexes.get(removed.dimension());
        if (index != null) {
            index.remove(id);
        }
        residentIndex.values().removeIf(id::equals);
        householdsDirty.remove(id);
        changeListener.run();
        return true;
    }

    /**
     * Charge un règlement existant. Préserve son UUID. Refuse un identifiant déjà occupé.
     * Aucune vérification de chevauchement ; n'émet pas.
     */
    public boolean load(Settlement settlement) {
        if (byId.containsKey(settlement.id())) {
            return false;
        }
        // The index is built here without an overlap check, and no event is emitted.
        insert(settlement);
        return true;
    }

    /** Vidage dur, sans émettre. */
    public void clearForLock() {
        byId.clear();
        indexes.clear();
        residentIndex.clear();
    }

    // --- Mécanique interne : les invariants sont déjà vérifiés à ce point là. ---

    private void insert(Settlement settlement) {
        // The town hall building is ensured before storing, and households are marked so they are
        // planned once after founding or loading. Reindexing comes last, once the settlement is in
        // byId.
        ensureTownHallBuilding(settlement);
        byId.put(settlement.id(), settlement);
        householdsDirty.add(settlement.id());
        reindex(settlement);
    }

    /**
     * Indexe selon le statut : un règlement revendicateur indexe son territoire et ses citoyens,
     * les autres en sont retirés. Utilisé par {@link #transition}, {@link #growTerritory} et {@link #insert}.
     */
    private void reindex(Settlement settlement) {
        // The dimension's index is created even for a settlement that does not claim territory.
        TerritoryIndex index = indexes.computeIfAbsent(settlement.dimension(), d -> new TerritoryIndex());
        if (settlement.status().claimsTerritory()) {
            index.put(settlement.id(), settlement.territory());
            // Here putIfAbsent means an entity already indexed under another settlement keeps that
            // mapping. This applies to load and transition as well, so the first claimant wins.
            settlement.residents().keySet().forEach(entity -> residentIndex.putIfAbsent(entity, settlement.id()));
        } else {
            index.remove(settlement.id());
            // Every resident entry pointing at this settlement is dropped, so settlementOfResident
            // finds nothing for its citizens while it does not claim territory.
            residentIndex.values().removeIf(settlement.id()::equals);
        }
    }

    private Optional<SettlementError> validateName(String rawName, UUID self) {
        String name = normalizeName(rawName);
        // Checks run in order: blank, then length, then characters, then uniqueness. Only the
        // first failure is returned.
        if (name.isEmpty()) {
            return Optional.of(SettlementError.of(SettlementError.Kind.NAME_BLANK));
        }
        // Length is counted in UTF-16 units after normalization.
        if (name.length() > Settlement.MAX_NAME_LENGTH) {
            return Optional.of(SettlementError.of(SettlementError.Kind.NAME_TOO_LONG, Settlement.MAX_NAME_LENGTH));
        }
        if (name.chars().anyMatch(c -> Character.isISOControl(c) || c == 0xA7)) {
            return Optional.of(SettlementError.of(SettlementError.Kind.NAME_INVALID_CHARACTERS));
        }
        Optional<Settlement> existing = findByName(name);
        if (existing.isPresent() && !existing.get().id().equals(self)) {
            return Optional.of(SettlementError.of(SettlementError.Kind.NAME_TAKEN, name));
        }
        return Optional.empty();
    }

    static String normalizeName(String name) {
        // Null becomes empty and then fails as blank. strip trims Unicode whitespace, while \s
        // only collapses inner ASCII whitespace runs to one space: " a \t b " becomes "a b".
        return name == null ? "" : name.strip().replaceAll("\\s+", " ");
    }
}
