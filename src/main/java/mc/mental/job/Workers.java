/*
 * Runs the per-tick labour loop for every settlement that claims territory, keeping in-memory
 * runtime state per settlement in a static map cleared when the server stops. Each server tick
 * refreshes approval and pace every 100 ticks, replans labour and purges expired reservations
 * every 20 ticks, then drives builders and logistics workers through their job classes. Planning
 * writes assignments back through the SettlementManager and releases controllers whose job
 * changed; the tick loops turn assignments into WorkerController instances and hand them to the
 * job tick methods. Reservations, scan caches and the resource index are shared by every worker of
 * one settlement, and repeated task failures feed back into planning as a timed exclusion.
 */
package mc.mental.job;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.VillageMaster;
import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.building.Storehouses;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.ConstructionSites;
import mc.mental.construction.ConstructionStatus;
import mc.mental.construction.ConstructionWork;
import mc.mental.debug.ModLog;
import mc.mental.farming.Fields;
import mc.mental.food.HouseholdMeals;
import mc.mental.logging.Forestry;
import mc.mental.logging.Trees;
import mc.mental.market.Shopping;
import mc.mental.military.Equipment;
import mc.mental.population.Morale;
import mc.mental.population.Population;
import mc.mental.progress.TownHallLevel;
import mc.mental.road.TransportStats;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.simulation.SimulationLod;
import mc.mental.storage.ContainerTransfer;
import mc.mental.storage.SettlementResourceIndex;
import mc.mental.task.ReservationTable;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_4140;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The per-settlement worker loop. Every tick finds active settlements and ticks builders
 * against the town hall project as well as logistics workers; once a second plans labour with
 * {@link LabourPlanner}. Approval comes from Population and Morale turns it into a work pace.
 */
public final class Workers {

    /**
     * Ticks between labour plans and reservation purges; workers also refresh their speed bonus on
     * this period, offset by their own stagger, so with stagger 5 a worker refreshes at ticks 15,
     * 35, 55 rather than all at once.
     */
    private static final int PLAN_INTERVAL = 20;
    /**
     * Approval is re-read from Population and converted to a pace only on ticks divisible by 100;
     * between refreshes the cached values are used.
     */
    private static final int MORALE_INTERVAL = 100;
    /** A worker unavailable this long loses its reservations. */
    private static final int UNAVAILABLE_GRACE_TICKS = 40;
    /** Consecutive failures before a resident is treated as unsuitable for work for a while. */
    private static final int MAX_CONSECUTIVE_FAILURES = 3;
    /**
     * Length of the exclusion written to unsuitableUntil: a worker reaching its third failure at
     * tick 5000 is left out of planning until the entry is purged at tick 11000.
     */
    private static final int UNSUITABLE_TICKS = 6000;

    /**
     * Runtime state for one settlement, held only in the static runtime map; the settlement's
     * persistent labour assignments live in the Settlement, this holds the controllers and caches
     * that act on them.
     */
    public static final class SettlementWork {
        /**
         * Claims shared by all workers of the settlement, so two workers do not take the same cell
         * or task; purged of expired entries on each planning tick.
         */
        final ReservationTable reservations = new ReservationTable();
        /**
         * Insertion-ordered so the workers() view, which supply jobs receive, lists controllers in
         * the order they were first created.
         */
        final Map<UUID, WorkerController> workers = new LinkedHashMap<>();
        /** Residents excluded from labour planning, with the tick their exclusion ends. */
        final Map<UUID, Long> unsuitableUntil = new HashMap<>();
        /**
         * Cached zone scans keyed by UUID, handed to the lumberjack job so scans persist across
         * ticks instead of being redone by each worker.
         */
        final Map<UUID, Trees.ZoneScan> zoneScans = new HashMap<>();
        /**
         * Collects movement samples from every worker in the TRAVELING state, builders and
         * logistics alike.
         */
        final TransportStats transport = new TransportStats();
        /**
         * Field scan cache passed only to the farmer job.
         */
        final Map<UUID, Fields.FieldScan> fieldScans = new HashMap<>();
        /**
         * Plant scan cache passed only to the forester job.
         */
        final Map<UUID, Forestry.PlantScan> plantScans = new HashMap<>();
        /**
         * Refreshed by the builder loop while the project waits for materials, and read by the
         * supply, market and soldier jobs.
         */
        final SettlementResourceIndex resources = new SettlementResourceIndex();
        /**
         * Null whenever there is no project in BUILDING or WAITING_FOR_MATERIALS; created lazily
         * once the project is building.
         */
        @Nullable
        ConstructionWork construction;
        /**
         * Cleared together with construction when the project stops building or supplying.
         */
        @Nullable
        ConstructionProject constructionProjectRef;
        /**
         * Start at full approval and normal pace so work proceeds until the first morale refresh
         * on a tick divisible by 100.
         */
        int approval = 100;
        float pace = 1.0f;

        public float pace() {
            return pace;
        }

        public int approval() {
            return approval;
        }

        public ReservationTable reservations() {
            return reservations;
        }

        public Collection<WorkerController> workers() {
            return workers.values();
        }

        public SettlementResourceIndex resources() {
            return resources;
        }

        public TransportStats transport() {
            return transport;
        }

        public Optional<ConstructionWork> construction() {
            return Optional.ofNullable(construction);
        }
    }

    /**
     * Keyed by settlement id; entries are created on the first tick a settlement claims territory
     * and dropped when it stops claiming or is no longer listed by the manager.
     */
    private static final Map<UUID, SettlementWork> runtime = new HashMap<>();
    /**
     * A single fixed id lets the bonus be replaced and removed without stacking modifiers on the
     * same attribute.
     */
    private static final class_2960 SPEED_BONUS_ID = VillageMaster.id("settlement_training");

    private Workers() {
    }

    /**
     * Must be called once at startup; the tick hook runs after each server tick, and clearing on
     * stop keeps controllers from one server run from leaking into the next.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(Workers::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> runtime.clear());
    }

    /**
     * Empty until the settlement has been ticked at least once while claiming territory.
     */
    public static Optional<SettlementWork> work(UUID settlementId) {
        return Optional.ofNullable(runtime.get(settlementId));
    }

    /**
     * Skips everything when the manager is read-only; otherwise walks a snapshot of the
     * settlements, since planning and builder ticks write back through the manager during the
     * loop.
     */
    private static void tick(MinecraftServer server) {
        SettlementManager manager = SettlementManager.get(server);
        if (manager.isReadOnly()) {
            return;
        }
        long now = server.method_30002().method_8510();
        Set<UUID> seen = new HashSet<>();

        for (Settlement settlement : List.copyOf(manager.all())) {
            // A settlement that no longer claims territory loses its runtime entry, and each of
            // its controllers is released so reservations, carried items and speed bonuses do not
            // outlive it.
            if (!settlement.status().claimsTerritory()) {
                SettlementWork dropped = runtime.remove(settlement.id());
                if (dropped != null) {
                    dropped.workers.values().forEach(worker -> release(server, settlement, dropped, worker));
                }
                continue;
            }
            seen.add(settlement.id());
            // Created on demand, so a settlement that starts claiming territory gets fresh state
            // with approval 100 and pace 1.0.
            SettlementWork work = runtime.computeIfAbsent(settlement.id(), id -> new SettlementWork());

            if (now % MORALE_INTERVAL == 0) {
                work.approval = Population.approval(server, settlement).approval();
                work.pace = Morale.pace(work.approval);
            }
            // Purging before planning means claims that expired are gone before the planner and
            // jobs look at them again.
            if (now % PLAN_INTERVAL == 0) {
                work.reservations.purgeExpired(now);
                planLabour(server, manager, settlement, work, now);
            }
            // Builders run before logistics each tick; both read the settlement's labour as it was
            // when the loop's snapshot was taken.
            tickBuilders(server, manager, settlement, work, now);
            tickLogistics(server, settlement, work, now);
        }
        // Any runtime entry whose settlement was not seen as claiming this tick is dropped;
        // entries removed above were already released.
        runtime.keySet().retainAll(seen);
    }

    /**
     * Builds a demand count and work site per job from the settlement's buildings and project,
     * filters out unsuitable and starving residents, and lets LabourPlanner produce assignments.
     * Demand per job is either JobPolicy.MAX_WORKERS or 0, except soldiers, whose count comes from
     * the town hall level.
     */
    private static void planLabour(MinecraftServer server, SettlementManager manager,
            Settlement settlement, SettlementWork work, long now) {
        Map<JobType, Integer> demand = new EnumMap<>(JobType.class);
        Map<JobType, class_2338> sites = new EnumMap<>(JobType.class);

        // Builders are wanted while the town hall project is building, or waiting for
        // materials with a warehouse to fetch them from.
        boolean hasWarehouse = settlement.buildings().values().stream()
                .anyMatch(b -> b.type() == BuildingType.WAREHOUSE);
        // A project waiting for materials only creates builder demand when a warehouse exists;
        // without one builders would have nowhere to fetch from.
        Optional<ConstructionProject> project = settlement.townHallProject()
                .filter(p -> p.status() == ConstructionStatus.BUILDING
                        || (p.status() == ConstructionStatus.WAITING_FOR_MATERIALS && hasWarehouse));
        demand.put(JobType.BUILDER, project.isPresent() ? JobPolicy.MAX_WORKERS : 0);
        project.ifPresent(p -> sites.put(JobType.BUILDER, p.placement().anchor()));

        // Logistics demand follows which buildings the settlement has.
        Optional<BuildingRecord> zone = firstBuilding(settlement, BuildingType.LOGGING_ZONE);
        Optional<BuildingRecord> warehouse = firstBuilding(settlement, BuildingType.WAREHOUSE);
        boolean anyStore = Storehouses.hasAnyStore(settlement);

        // Lumberjacks and foresters share the same trigger, the first logging zone; warehouse
        // workers need something to carry, a zone or field, plus at least one store to carry it
        // to.
        demand.put(JobType.LUMBERJACK, zone.isPresent() ? JobPolicy.MAX_WORKERS : 0);
        demand.put(JobType.FORESTER, zone.isPresent() ? JobPolicy.MAX_WORKERS : 0);
        zone.ifPresent(z -> sites.put(JobType.FORESTER, z.bounds().method_22874()));
        Optional<BuildingRecord> field = firstBuilding(settlement, BuildingType.FIELD);
        demand.put(JobType.FARMER, field.isPresent() ? JobPolicy.MAX_WORKERS : 0);
        field.ifPresent(f -> sites.put(JobType.FARMER, f.bounds().method_22874()));
        demand.put(JobType.WAREHOUSE_WORKER,
                ((zone.isPresent() || field.isPresent()) && anyStore) ? JobPolicy.MAX_WORKERS : 0);
        // Soldiers are wanted only when military is unlocked, the stance is mustered and a
        // training camp exists; with all three, demand equals maxSoldiers for the current level.
        Optional<BuildingRecord> camp = firstBuilding(settlement, BuildingType.TRAINING_CAMP);
        boolean mustered = TownHallLevel.hasMilitary(settlement)
                && settlement.military().stance().isMustered() && camp.isPresent();
        demand.put(JobType.SOLDIER, mustered ? TownHallLevel.maxSoldiers(settlement.level()) : 0);
        camp.ifPresent(c -> sites.put(JobType.SOLDIER, c.bounds().method_22874()));
        if (!settlement.military().training().isEmpty()) {
            // Drop training entries for anyone who is no longer a resident.
            manager.updateMilitary(settlement.id(), m -> m.withOnlyResidents(settlement.residents().keySet()));
        }
        // Market workers need both a market and at least one food store.
        Optional<BuildingRecord> market = firstBuilding(settlement, BuildingType.MARKET);
        boolean foodStore = !Storehouses.foodStores(settlement).isEmpty();
        demand.put(JobType.MARKET_WORKER, (market.isPresent() && foodStore) ? JobPolicy.MAX_WORKERS : 0);
        market.ifPresent(m -> sites.put(JobType.MARKET_WORKER, m.bounds().method_22874()));
        zone.ifPresent(z -> sites.put(JobType.LUMBERJACK, z.bounds().method_22874()));
        // Warehouse workers go to the first warehouse, or to the first granary when there is none;
        // with neither, the job has demand but no site entry.
        warehouse.or(() -> firstBuilding(settlement, BuildingType.GRANARY)).ifPresent(w ->
                sites.put(JobType.WAREHOUSE_WORKER, w.bounds().method_22874()));

        // Zeroing demand after the sites are filled keeps the site map intact while every job
        // loses its workers in this plan.
        if (Morale.refusesWork(work.approval)) {
            // Approval too low: nobody is assigned any work.
            demand.replaceAll((job, wanted) -> 0);
        }

        // Residents flagged unsuitable after repeated task failures are left out of this plan.
        work.unsuitableUntil.values().removeIf(until -> until <= now);
        Set<UUID> unsuitable = new HashSet<>(work.unsuitableUntil.keySet());
        // Also adds each resident whose loaded villager entity passes the check below; residents
        // whose entity is not loaded are not affected.
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level != null) {
            for (UUID resident : settlement.residents().keySet()) {
                if (level.method_66347(resident) instanceof class_1646 villager && villager.method_5987()) {
                    unsuitable.add(resident);
                }
            }
        }
        // Starving residents are left out when the config says starvation stops work.
        Set<UUID> starving = SettlementConfig.get().starvationStopsWork
                ? HouseholdMeals.starvingResidents(settlement) : Set.of();

        List<Labour.WorkerAssignment> planned = LabourPlanner.plan(settlement.labour(),
                demand, sites, settlement.residents().values(), unsuitable, starving, now);
        // An unchanged plan ends here, skipping the manager write and leaving every controller as
        // it is.
        if (planned.equals(settlement.labour().assignments())) {
            return;
        }
        manager.updateLabour(settlement.id(), l -> l.withAssignments(planned));

        // Release runtime controllers for workers that lost their job.
        Map<UUID, JobType> stillAssigned = new HashMap<>();
        planned.forEach(a -> stillAssigned.put(a.resident(), a.job()));
        for (UUID removed : List.copyOf(work.workers.keySet())) {
            if (stillAssigned.get(removed) != work.workers.get(removed).job) {
                release(server, settlement, work, work.workers.remove(removed));
            }
        }
        ModLog.TASK.debug("{} labour: {}", settlement.shortId(), planned);
    }

    /**
     * Drives builders toward the town hall project and reports a stall reason to
     * ConstructionSites. Clears construction state when the project is neither building nor
     * waiting for materials, and reports early when the site chunks are not loaded, the structure
     * is broken, or no builders are assigned.
     */
    private static void tickBuilders(MinecraftServer server, SettlementManager manager,
            Settlement settlement, SettlementWork work, long now) {
        boolean reduced = SimulationLod.of(server, settlement) == SimulationLod.REDUCED;
        List<Labour.WorkerAssignment> builders = settlement.labour().workersOf(JobType.BUILDER);
        Optional<ConstructionProject> project = settlement.townHallProject();
        boolean supplying = project.isPresent()
                && project.get().status() == ConstructionStatus.WAITING_FOR_MATERIALS;
        if (project.isEmpty()
                || (!supplying && project.get().status() != ConstructionStatus.BUILDING)) {
            work.construction = null;
            work.constructionProjectRef = null;
            return;
        }
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223,
                settlement.dimension()));
        ConstructionProject current = project.get();
        if (level == null || !isLoaded(level, current)) {
            ConstructionSites.reportStall(settlement, ConstructionSites.Stall.SITE_NOT_LOADED);
            return;
        }
        if (current.structure().isBroken()) {
            ConstructionSites.markBroken(level, manager, settlement);
            return;
        }
        // No ConstructionWork is created while supplying; it is made here or lazily later, once
        // building.
        if (work.construction == null && !supplying) {
            work.construction = new ConstructionWork();
        }

        if (builders.isEmpty()) {
            ConstructionSites.reportStall(settlement, supplying
                    ? ConstructionSites.Stall.WAITING_FOR_MATERIALS : ConstructionSites.Stall.NO_BUILDER);
            return;
        }
        // The resource index is only refreshed while materials are being fetched, once per tick
        // before any builder uses it.
        if (supplying) {
            work.resources.refresh(level, settlement, now);
        }
        // Counters feed the stall decision at the end: available counts builders reachable and not
        // shopping, ticked those that passed the pace check.
        int available = 0;
        int sleeping = 0;
        int working = 0;
        int fetching = 0;
        int ticked = 0;
        boolean nothingInStorage = false;
        boolean unreachable = false;

        for (Labour.WorkerAssignment assignment : builders) {
            WorkerController worker = work.workers.computeIfAbsent(assignment.resident(),
                    id -> new WorkerController(id, JobType.BUILDER));
            class_1297 entity = level.method_66347(assignment.resident());
            // A resident with no matching live villager entity is marked unavailable, which after
            // the grace period also frees its claims.
            if (!(entity instanceof class_1646 villager) || !villager.method_5805()) {
                markUnavailable(work, worker, now);
                continue;
            }
            // Reduced LOD: an idle worker gets a coarse wake-up, not a per-tick pathfind.
            if (reduced && worker.state == WorkerController.State.IDLE
                    && worker.phase == WorkerController.Phase.NONE && worker.claimedCell < 0
                    && (now + worker.stagger) % SettlementConfig.get().lodReducedIdleFactor != 0) {
                continue;
            }
            if (Shopping.isShopping(assignment.resident())) {
                worker.enter(WorkerController.State.UNAVAILABLE, now);
                continue;
            }
            // Reset here so the grace period in markUnavailable counts only consecutive ticks of
            // absence.
            worker.unavailableSince = -1;
            if ((now + worker.stagger) % PLAN_INTERVAL == 0) {
                applySpeedBonus(settlement, villager);
            }
            available++;
            // Morale can skip a builder on this tick; such builders still count as available but
            // not as ticked.
            if (!Morale.worksNow(work.pace, now, worker.stagger)) {
                continue;
            }
            ticked++;
            // A sleeping builder gives up its claimed cell and any collection trip.
            if (villager.method_6113()) {
                if (worker.claimedCell >= 0) {
                    work.reservations.releaseAll(worker.resident);
                    worker.claimedCell = -1;
                    worker.target = null;
                }
                if (worker.phase == WorkerController.Phase.COLLECT) {
                    BuilderSupplyJob.reset(worker, now);
                }
                worker.enter(WorkerController.State.SLEEPING, now);
                sleeping++;
                continue;
            }
            // Re-read from the manager for every builder, because an earlier builder's job tick
            // can change the project's status; when it leaves BUILDING and WAITING_FOR_MATERIALS
            // the rest of the builders are skipped.
            Optional<ConstructionProject> latest = manager.get(settlement.id())
                    .flatMap(Settlement::townHallProject)
                    .filter(p -> p.status() == ConstructionStatus.BUILDING
                            || p.status() == ConstructionStatus.WAITING_FOR_MATERIALS);
            if (latest.isEmpty()) {
                break;
            }
            // While building, a builder without a phase builds; otherwise it runs the supply job.
            if (latest.get().status() != ConstructionStatus.WAITING_FOR_MATERIALS
                    && worker.phase == WorkerController.Phase.NONE) {
                if (work.construction == null) {
                    work.construction = new ConstructionWork();
                }
                // Carrying project materials: take them back to the warehouse first.
                if (worker.claimedCell < 0 && (now + worker.stagger) % PLAN_INTERVAL == 0
                        && ContainerTransfer.count(villager.method_35199(),
                                s -> BuilderSupplyJob.isMaterial(latest.get(), s)) > 0
                        && settlement.buildings().values().stream()
                        .anyMatch(b -> b.type() == BuildingType.WAREHOUSE)) {
                    worker.phase = WorkerController.Phase.RETURN;
                    continue;
                }
                BuilderJob.tick(level, manager, settlement, latest.get(), work.construction,
                        work.reservations, worker, villager, now);
            } else {
                // The supply job result sets the flags used in the stall choice; only SUPPLYING,
                // NOTHING_AVAILABLE and UNREACHABLE change anything here.
                BuilderSupplyJob.Result result = BuilderSupplyJob.tick(level, settlement,
                        latest.get(), work.resources, work.workers.values(), worker, villager, now);
                if (result == BuilderSupplyJob.Result.SUPPLYING) {
                    fetching++;
                } else if (result == BuilderSupplyJob.Result.NOTHING_AVAILABLE) {
                    nothingInStorage = true;
                } else if (result == BuilderSupplyJob.Result.UNREACHABLE) {
                    unreachable = true;
                }
            }
            if (worker.state == WorkerController.State.TRAVELING) {
                work.transport.sample(worker.walker, villager, now);
            }
            if (worker.state == WorkerController.State.WORKING) {
                working++;
            }
            // A worker that keeps failing tasks is a bad fit right now: stop planning work
            // for it for a while so the slot goes to somebody who can actually do the job.
            if (worker.consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                ModLog.TASK.info("{} worker {} failed {} tasks in a row ({}); assigning someone else"
                        + " for a while", settlement.shortId(), worker.resident,
                        worker.consecutiveFailures, worker.lastFailure);
                work.unsuitableUntil.put(worker.resident, now + UNSUITABLE_TICKS);
                worker.consecutiveFailures = 0;
            }
        }
        // When every available builder was skipped by the pace check, nothing was observed this
        // tick, so the previous stall report is left as it is.
        if (ticked == 0 && available > 0) {
            return;
        }
        // Report why construction is or is not progressing.
        ConstructionSites.Stall stall;
        // The first matching reason wins: for example with three available builders, none asleep,
        // none unreachable and one fetching, the report is FETCHING_MATERIALS even if storage
        // lacked other materials.
        if (supplying) {
            stall = available == 0 ? ConstructionSites.Stall.BUILDERS_UNAVAILABLE
                    : sleeping == available ? ConstructionSites.Stall.BUILDER_SLEEPING
                    : unreachable ? ConstructionSites.Stall.MATERIALS_UNREACHABLE
                    : fetching > 0 ? ConstructionSites.Stall.FETCHING_MATERIALS
                    : nothingInStorage ? ConstructionSites.Stall.MATERIALS_NOT_IN_STORAGE
                    : ConstructionSites.Stall.WAITING_FOR_MATERIALS;
        } else {
            // Not supplying implies BUILDING.
            stall = available == 0 ? ConstructionSites.Stall.BUILDERS_UNAVAILABLE
                    : sleeping == available ? ConstructionSites.Stall.BUILDER_SLEEPING
                    : working > 0 ? ConstructionSites.Stall.NONE
                    : work.construction != null && work.construction.isRetryPending(now)
                    ? ConstructionSites.Stall.BLOCKED : ConstructionSites.Stall.BUILDER_WALKING;
        }
        ConstructionSites.reportStall(settlement, stall);
    }

    /**
     * Drives every non-builder job: lumberjack, warehouse, farmer, market, forester and soldier
     * assignments each tick through their job class, using the same availability, LOD, shopping,
     * sleep and morale gates as builders.
     */
    private static void tickLogistics(MinecraftServer server, Settlement settlement,
            SettlementWork work, long now) {
        boolean reduced = SimulationLod.of(server, settlement) == SimulationLod.REDUCED;
        List<Labour.WorkerAssignment> assignments = settlement.labour().assignments().stream()
                .filter(a -> a.job() == JobType.LUMBERJACK || a.job() == JobType.WAREHOUSE_WORKER
                        || a.job() == JobType.FARMER || a.job() == JobType.MARKET_WORKER
                        || a.job() == JobType.FORESTER || a.job() == JobType.SOLDIER)
                .toList();
        if (assignments.isEmpty()) {
            return;
        }
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level == null) {
            return;
        }
        for (Labour.WorkerAssignment assignment : assignments) {
            // The controller keeps the job it was created with; planLabour releases it when the
            // assignment's job changes, so a new one is made on the next tick.
            WorkerController worker = work.workers.computeIfAbsent(assignment.resident(),
                    id -> new WorkerController(id, assignment.job()));
            class_1297 entity = level.method_66347(assignment.resident());
            if (!(entity instanceof class_1646 villager) || !villager.method_5805()) {
                markUnavailable(work, worker, now);
                continue;
            }
            // Reduced LOD: idle workers only get a coarse re-check.
            if (reduced && worker.state == WorkerController.State.IDLE
                    && worker.phase == WorkerController.Phase.NONE && worker.claimedCell < 0
                    && (now + worker.stagger) % SettlementConfig.get().lodReducedIdleFactor != 0) {
                continue;
            }
            if (Shopping.isShopping(assignment.resident())) {
                worker.enter(WorkerController.State.UNAVAILABLE, now);
                continue;
            }
            worker.unavailableSince = -1;
            if ((now + worker.stagger) % PLAN_INTERVAL == 0) {
                applySpeedBonus(settlement, villager);
            }
            // A sleeping worker stops breaking blocks and drops its task; deliveries keep their phase.
            if (villager.method_6113()) {
                LumberjackJob.stopBreaking(level, worker, villager);
                if (worker.taskKey != null) {
                    work.reservations.release(worker.taskKey, worker.resident);
                    worker.taskKey = null;
                }
                if (worker.phase != WorkerController.Phase.DELIVER) {
                    worker.phase = WorkerController.Phase.NONE;
                    worker.target = null;
                }
                worker.enter(WorkerController.State.SLEEPING, now);
                continue;
            }
            // Waking or returning workers are put back to IDLE before the pace check, so the
            // reduced-LOD gate sees them as idle on later ticks.
            if (worker.state == WorkerController.State.SLEEPING
                    || worker.state == WorkerController.State.UNAVAILABLE) {
                worker.enter(WorkerController.State.IDLE, now);
            }
            if (!Morale.worksNow(work.pace, now, worker.stagger)) {
                continue;
            }
            switch (assignment.job()) {
                case LUMBERJACK -> LumberjackJob.tick(level, settlement, work.reservations,
                        work.zoneScans, worker, villager, now);
                case WAREHOUSE_WORKER -> WarehouseWorkerJob.tick(level, settlement,
                        work.reservations, worker, villager, now);
                case MARKET_WORKER -> MarketWorkerJob.tick(level, settlement,
                        work.resources, worker, villager, now);
                case FORESTER -> ForesterJob.tick(level, settlement, work.reservations,
                        work.plantScans, worker, villager, now);
                case FARMER -> FarmerJob.tick(level, settlement, work.reservations,
                        work.fieldScans, worker, villager, now);
                case SOLDIER -> SoldierJob.tick(level, SettlementManager.get(server), settlement,
                        work.resources, worker, villager, now);
                // Only the six filtered jobs reach this switch, so the default branch does
                // nothing.
                default -> { }
            }
            if (worker.state == WorkerController.State.TRAVELING) {
                work.transport.sample(worker.walker, villager, now);
            }
            // Same exclusion rule as for builders: three consecutive failures exclude the resident
            // from planning for 6000 ticks and reset the counter.
            if (worker.consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
                ModLog.TASK.info("{} worker {} failed {} tasks in a row ({}); assigning someone else"
                        + " for a while", settlement.shortId(), worker.resident,
                        worker.consecutiveFailures, worker.lastFailure);
                work.unsuitableUntil.put(worker.resident, now + UNSUITABLE_TICKS);
                worker.consecutiveFailures = 0;
            }
        }
    }

    /** True when the resident's worker is in any phase other than NONE. */
    static boolean hasActivePhase(UUID resident) {
        // Searches every settlement's controllers, because only the resident id is known; the
        // first controller found with a phase decides.
        for (SettlementWork work : runtime.values()) {
            WorkerController worker = work.workers.get(resident);
            if (worker != null && worker.phase != WorkerController.Phase.NONE) {
                return true;
            }
        }
        return false;
    }

    /** True when the resident has no worker controller, or it is idle with no phase and no claimed cell. */
    public static boolean isIdle(UUID settlementId, UUID resident) {
        // An unknown settlement id also counts as idle, since there is no controller to be busy.
        SettlementWork work = runtime.get(settlementId);
        WorkerController worker = work == null ? null : work.workers.get(resident);
        return worker == null || (worker.state == WorkerController.State.IDLE
                && worker.phase == WorkerController.Phase.NONE && worker.claimedCell < 0);
    }

    /**
     * Order follows the settlement's building map; the first building of the type found there
     * provides sites and demand.
     */
    private static Optional<BuildingRecord> firstBuilding(Settlement settlement, BuildingType type) {
        return settlement.buildings().values().stream().filter(b -> b.type() == type).findFirst();
    }

    /**
     * Records the first tick of absence and keeps the worker unavailable; once absence exceeds 40
     * ticks and it holds a cell, task or supply slot, all its reservations and task state are
     * cleared. For example absent since tick 1000, the release happens at tick 1041.
     */
    private static void markUnavailable(SettlementWork work, WorkerController worker, long now) {
        if (worker.unavailableSince < 0) {
            worker.unavailableSince = now;
        }
        worker.enter(WorkerController.State.UNAVAILABLE, now);
        // Reservations stay reserved through brief unavailability, but a gone worker must
        // not block claims forever.
        if (now - worker.unavailableSince > UNAVAILABLE_GRACE_TICKS
                && (worker.claimedCell >= 0 || worker.taskKey != null
                        || worker.supplySlot >= 0)) {
            work.reservations.releaseAll(worker.resident);
            worker.claimedCell = -1;
            worker.taskKey = null;
            worker.target = null;
            worker.phase = WorkerController.Phase.NONE;
            worker.supplySlot = -1;
            worker.supplyAmount = 0;
        }
    }

    /** Movement speed bonus that grows with the town hall level. */
    private static void applySpeedBonus(Settlement settlement, class_1646 villager) {
        class_1324 speed = villager.method_5996(class_5134.field_23719);
        if (speed == null) {
            return;
        }
        double bonus = TownHallLevel.workerSpeedBonusPercent(settlement.level()) / 100.0;
        class_1322 existing = speed.method_6199(SPEED_BONUS_ID);
        // When a modifier under this id already has the same value nothing is changed, which keeps
        // the staggered refresh cheap.
        if (existing != null && existing.comp_2449() == bonus) {
            return;
        }
        // The old modifier is always removed first; a bonus of zero or less leaves the attribute
        // without one.
        speed.method_6200(SPEED_BONUS_ID);
        if (bonus > 0) {
            speed.method_26835(new class_1322(SPEED_BONUS_ID, bonus,
                    class_1322.class_1323.field_6330));
        }
    }

    /**
     * Removes only this module's modifier; other modifiers on the attribute stay.
     */
    private static void clearSpeedBonus(class_1646 villager) {
        class_1324 speed = villager.method_5996(class_5134.field_23719);
        if (speed != null) {
            speed.method_6200(SPEED_BONUS_ID);
        }
    }

    /**
     * Has every assigned builder return the project materials it carries.
     */
    public static void returnBuilderMaterials(MinecraftServer server, Settlement settlement,
            ConstructionProject project) {
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level == null) {
            return;
        }
        // Only builders whose villager entity is currently loaded in the settlement's dimension
        // return materials; others are skipped.
        for (Labour.WorkerAssignment assignment : settlement.labour().workersOf(JobType.BUILDER)) {
            if (level.method_66347(assignment.resident()) instanceof class_1646 villager) {
                BuilderSupplyJob.returnCarriedMaterials(level, settlement, villager, project);
            }
        }
    }

    /**
     * Releases the reservations of a removed worker, returns what it carries for its job and
     * clears its speed bonus and walk target.
     */
    private static void release(MinecraftServer server, Settlement settlement,
            SettlementWork work, @Nullable WorkerController worker) {
        if (worker == null) {
            return;
        }
        // Reservations are freed before the level and entity lookups, so they are released even
        // when the villager cannot be found.
        work.reservations.releaseAll(worker.resident);
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level != null && level.method_66347(worker.resident) instanceof class_1646 villager) {
            if (worker.job == JobType.BUILDER) {
                // Carried project materials must not leak on dismissal.
                settlement.townHallProject().ifPresent(project ->
                        BuilderSupplyJob.returnCarriedMaterials(level, settlement, villager, project));
            }
            if (worker.job == JobType.SOLDIER) {
                // Soldier gear goes back into storage.
                returnEquipment(level, settlement, villager);
            }
            clearSpeedBonus(villager);
            villager.method_18868().method_18875(class_4140.field_18445);
        }
    }

    /** Strips a soldier's gear into a training camp first, then a warehouse. */
    private static void returnEquipment(class_3218 level, Settlement settlement, class_1646 villager) {
        // Gear stripped from the villager is placed into storage of loaded training camps first,
        // then loaded warehouses; each stack is inserted container by container, dropped from the
        // list when fully placed or replaced by the remainder otherwise.
        List<class_1799> gear = Equipment.strip(villager);
        if (gear.isEmpty()) {
            return;
        }
        List<BuildingType> order = List.of(BuildingType.TRAINING_CAMP, BuildingType.WAREHOUSE);
        for (BuildingType type : order) {
            for (BuildingRecord building : List.copyOf(settlement.buildings().values())) {
                if (building.type() != type || !BuildingSurvey.isLoaded(level, building.bounds())
                        || gear.isEmpty()) {
                    continue;
                }
                BuildingSurvey.forEachStorage(level, building.bounds(), be -> {
                    ListIterator<class_1799> remaining = gear.listIterator();
                    while (remaining.hasNext()) {
                        class_1799 left = ContainerTransfer.insert((class_1263) be, remaining.next());
                        if (left.method_7960()) {
                            remaining.remove();
                        } else {
                            remaining.set(left);
                        }
                    }
                });
            }
        }
        // Nowhere fits: keep the gear on the worker.
        for (class_1799 leftover : gear) {
            class_1799 rest = villager.method_35199().method_5491(leftover);
            // A full pack: the piece is worn again.
            Equipment.SLOTS.stream()
                    .filter(slot -> Equipment.fits(rest, slot) && villager.method_6118(slot).method_7960())
                    .findFirst().ifPresent(slot -> villager.method_5673(slot, rest));
        }
    }

    /**
     * Converts the project's block bounds to chunk columns with a shift by 4 and checks each one;
     * for x from 30 to 40 that is columns 1 and 2. Any failing column makes the whole site count
     * as not loaded.
     */
    private static boolean isLoaded(class_3218 level, ConstructionProject project) {
        class_3341 box = project.placement().bounds(project.footprint());
        for (int cx = box.method_35415() >> 4; cx <= box.method_35418() >> 4; cx++) {
            for (int cz = box.method_35417() >> 4; cz <= box.method_35420() >> 4; cz++) {
                if (!level.method_14178().method_12123(cx, cz)) {
                    return false;
                }
            }
        }
        return true;
    }
}
