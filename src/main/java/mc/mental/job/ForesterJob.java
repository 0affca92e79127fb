/*
 * Runs one forester worker a tick at a time through a phase machine held in its WorkerController.
 * With no phase, tick searches loaded logging zones at staggered intervals for a task: a free
 * planting spot if saplings are carried, otherwise a dropped sapling or a storage holding
 * saplings, and a delivery when more than CARRY_LIMIT are carried and nothing can be planted. Once
 * committed, tick hands off to plant, collect or deliver, each of which steers the villager into
 * reach, acts once and then calls reset. The phase, target, taskKey, taskBuilding and waitUntil
 * fields carry the task between ticks. Planting spots are held in the shared ReservationTable so
 * other residents skip them.
 */
package mc.mental.job;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.logging.Forestry;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.task.ReservationTable;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * A worker's run through a logging zone: plant carried saplings, collect dropped and stored
 * saplings, and deliver any surplus to a log pile. Like {@link LumberjackJob} this is a
 * {@link WorkerController} body with an internal phase machine.
 */
final class ForesterJob {
    /** The saplings a worker keeps on hand; any surplus is delivered to a log pile. */
    static final int CARRY_LIMIT = 16;

    /**
     * Hold time passed to tryReserve when a spot is claimed, and again on every plant tick to
     * renew it.
     */
    private static final long RESERVATION_TTL = 200L;
    /** How close the worker stands to the spot it plants. */
    private static final double WORK_REACH = 3.0;

    /**
     * Horizontal reach to a container target, used by both collect and deliver.
     */
    private static final double STORAGE_REACH = 2.5;
    /**
     * Horizontal reach to a sapling lying on the ground; it also sizes the box around the villager
     * that items are picked up from.
     */
    private static final double PICKUP_REACH = 1.6;

    /**
     * The task search runs only on ticks where now plus the worker's stagger is a multiple of this
     * value.
     */
    private static final int CLAIM_INTERVAL = 20;
    /**
     * Pause written to waitUntil after a failed search, an empty pile or a full pile, so the next
     * search waits this long.
     */
    private static final int IDLE_BACKOFF_TICKS = 100;

    /** Reservation-key prefix for planting spots. */
    private static final String SPOT_PREFIX = "sapling:";

    private ForesterJob() {}

    /**
     * scans keeps one Forestry.PlantScan per zone id, created on first use and reused across ticks
     * and workers.
     */
    static void tick(class_3218 level, Settlement settlement, ReservationTable reservations,
                     Map<UUID, Forestry.PlantScan> scans, WorkerController worker,
                     class_1646 villager, long now) {
        // This gate applies to committed phases as well, so a backoff also pauses a task in
        // progress.
        if (now < worker.waitUntil) {
            return;
        }

        class_1277 inventory = villager.method_35199();
        // Counted once per tick; deliver works out its surplus from this number rather than
        // recounting.
        int saplings = ContainerTransfer.count(inventory, Forestry::isSapling);
        // Empty when there is no task building, when it was removed, or when it is no longer a
        // logging zone.
        Optional<BuildingRecord> zone = Optional.ofNullable(worker.taskBuilding)
                .map(id -> settlement.buildings().get(id))
                .filter(b -> b.type() == BuildingType.LOGGING_ZONE);

        // No task: plant if saplings are in hand, otherwise hunt spilled or stockpiled ones. Only the
        // search for a new task is staggered.
        if (worker.phase == WorkerController.Phase.NONE) {
            // With a stagger of 7, searches run at now = 13, 33, 53 and so on, which spreads
            // workers across different ticks.
            if ((now + worker.stagger) % CLAIM_INTERVAL != 0L) {
                return;
            }
            // The first zone in the map's iteration order that yields a task wins.
            for (BuildingRecord candidate : settlement.buildings().values()) {
                if (candidate.type() != BuildingType.LOGGING_ZONE
                        || !BuildingSurvey.isLoaded(level, candidate.bounds())) {
                    continue;
                }
                // Carrying saplings: planting comes first, and the zone's search can only produce
                // a plant or deliver task.
                if (saplings > 0) {
                    // The filter passes spots that are free or already held by this resident, so a
                    // worker can pick its own spot up again.
                    Optional<class_2338> spot = Forestry.findPlantingSpot(
                            level, settlement, candidate.bounds(),
                            scans.computeIfAbsent(candidate.id(), id -> new Forestry.PlantScan()),
                            pos -> !reservations.isReservedByOther(SPOT_PREFIX + pos.method_10063(),
                                    worker.resident, now));
                    if (spot.isPresent()) {
                        // The result of tryReserve is not checked here; plant calls tryReserve
                        // again and resets if the reservation cannot be held.
                        worker.taskKey = SPOT_PREFIX + spot.get().method_10063();
                        reservations.tryReserve(worker.taskKey, worker.resident, now, RESERVATION_TTL);
                        begin(worker, WorkerController.Phase.FARM, candidate, spot.get(), now);
                        return;
                    }
                    // With 20 saplings and no spot, the worker goes to deliver. With 16 or fewer
                    // it moves on to the next zone.
                    if (saplings > CARRY_LIMIT) {
                        // Nothing plantable in this zone right now: stash the surplus.
                        begin(worker, WorkerController.Phase.DELIVER, candidate, null, now);
                        return;
                    }
                } else {
                    // Only searched when empty-handed, and the nearest sapling is measured from
                    // the villager's current block position.
                    Optional<class_1542> dropped = droppedSapling(level, candidate, villager.method_24515());
                    if (dropped.isPresent()) {
                        // The target is the item's position, and collect treats a target with no
                        // block entity as a ground pickup.
                        begin(worker, WorkerController.Phase.COLLECT, candidate,
                                dropped.get().method_24515(), now);
                        return;
                    }
                    if (pileWithSaplings(level, candidate, villager.method_24515()).isPresent()) {
                        // A null target tells collect to choose the nearest stocked pile itself
                        // when it starts.
                        begin(worker, WorkerController.Phase.COLLECT, candidate, null, now);
                        return;
                    }
                }
            }
            // No zone gave a task. The message records whether the lack was of space or of
            // saplings.
            worker.enter(WorkerController.State.IDLE, now);
            worker.lastFailure = saplings > 0 ? "no room for young trees" : "no saplings";
            worker.waitUntil = now + IDLE_BACKOFF_TICKS;
            return;
        }

        // Committed: the zone may have vanished in the meantime.
        if (zone.isEmpty()) {
            // reset releases any held spot, so the reservation does not outlive the zone.
            reset(worker, reservations, now);
            return;
        }
        switch (worker.phase) {
            case FARM -> plant(level, reservations, worker, villager, inventory, now);
            case COLLECT -> collect(level, zone.get(), reservations, worker, villager, inventory, now);
            case DELIVER -> deliver(level, zone.get(), reservations, worker, villager, inventory, saplings, now);
            // Any other phase value clears the worker back to NONE.
            default -> reset(worker, reservations, now);
        }
    }

    /** Plants a sapling at the spot claimed for this task. */
    private static void plant(class_3218 level, ReservationTable reservations,
                              WorkerController worker, class_1646 villager,
                              class_1277 inventory, long now) {
        class_2338 spot = worker.target;
        // The task is dropped if there is no target, if the reservation cannot be renewed, or if
        // the spot's state fails method_26215 or the state at spot.method_10074() is not soil.
        if (spot == null || !reservations.tryReserve(worker.taskKey, worker.resident, now, RESERVATION_TTL)
                || !level.method_8320(spot).method_26215()
                || !Forestry.isSoil(level.method_8320(spot.method_10074()))) {
            reset(worker, reservations, now);
            return;
        }
        if (!WorkerSteering.withinHorizontal(villager, spot, WORK_REACH, WORK_REACH)) {
            worker.enter(WorkerController.State.TRAVELING, now);
            WorkerSteering.steer(worker, villager, spot, 1, now);
            // The worker gives up once more than 300 have passed since stateSince while still out
            // of reach.
            if (now - worker.stateSince > 300L) {
                worker.fail("planting spot unreachable " + spot.method_23854());
                reset(worker, reservations, now);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, now);
        WorkerSteering.look(villager, spot);
        // The worker must stay in WORKING for farmWorkTicks before it plants. Until then it
        // returns each tick and keeps looking at the spot.
        if (now - worker.stateSince < SettlementConfig.get().farmWorkTicks) {
            return;
        }

        // Uses the first slot whose stack has a sapling state and takes one item from it. If no
        // slot matches, nothing is placed but the task still ends.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            Optional<class_2680> sapling = Forestry.saplingState(stack);
            if (sapling.isEmpty()) {
                continue;
            }
            stack.method_7934(1);
            inventory.method_5431();
            level.method_8501(spot, sapling.get());
            level.method_8396(null, spot, class_3417.field_17611, class_3419.field_15245, 1.0f, 1.0f);
            villager.method_23667(class_1268.field_5808, true);
            // A placed sapling counts as a completed task and clears the failure streak.
            worker.completedTasks++;
            worker.consecutiveFailures = 0;
            break;
        }
        reset(worker, reservations, now);
    }

    private static void collect(class_3218 level, BuildingRecord zone, ReservationTable reservations,
                                WorkerController worker, class_1646 villager,
                                class_1277 inventory, long now) {
        // A pile task that started with a null target picks its pile here. If the pile has been
        // emptied, the worker backs off as it does after a failed search.
        if (worker.target == null) {
            Optional<class_2338> pile = pileWithSaplings(level, zone, villager.method_24515());
            if (pile.isEmpty()) {
                // No stocked pile left: back off before searching again.
                reset(worker, reservations, now);
                worker.waitUntil = now + IDLE_BACKOFF_TICKS;
                return;
            }
            worker.target = pile.get();
        }
        // No block entity at the target means a ground pickup, which decides both the reach and
        // the pickup method.
        boolean fromGround = level.method_8321(worker.target) == null;
        double reach = fromGround ? PICKUP_REACH : STORAGE_REACH;
        // The vertical tolerance of 2.0 is looser than the horizontal reach for ground items.
        if (!WorkerSteering.withinHorizontal(villager, worker.target, reach, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, now);
            WorkerSteering.steer(worker, villager, worker.target, fromGround ? 0 : 1, now);
            if (now - worker.stateSince > 300L) {
                worker.fail("saplings unreachable " + worker.target.method_23854());
                reset(worker, reservations, now);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, now);
        WorkerSteering.look(villager, worker.target);
        if (fromGround) {
            // Gathers every live sapling item inside a box around the villager, enlarged by
            // PICKUP_REACH, not only the targeted item.
            for (class_1542 item : level.method_8390(class_1542.class, new class_238(villager.method_24515())
                    .method_1014(PICKUP_REACH),
                    e -> e.method_5805() && Forestry.isSapling(e.method_6983()))) {
                // A copy is inserted. If it fits completely the entity is removed, otherwise the
                // entity keeps the remainder and the loop stops.
                class_1799 rest = inventory.method_5491(item.method_6983().method_7972());
                if (rest.method_7960()) {
                    item.method_31472();
                } else {
                    item.method_6979(rest);
                    break;
                }
            }
        } else {
            // At most CARRY_LIMIT saplings are taken, whatever the worker already carries.
            LumberjackJob.containerAt(level, worker.target)
                    .ifPresent(pile -> ContainerTransfer.move(pile, inventory,
                            Forestry::isSapling, CARRY_LIMIT));
        }
        villager.method_23667(class_1268.field_5808, true);
        // One attempt, then the task ends whatever was moved.
        reset(worker, reservations, now);
    }

    /** Unloads only the surplus above the carry limit. */
    private static void deliver(class_3218 level, BuildingRecord zone, ReservationTable reservations,
                                WorkerController worker, class_1646 villager,
                                class_1277 inventory, int saplings, long now) {
        // The surplus is checked again on arrival. With 20 saplings the worker later moves 4 and
        // keeps 16.
        if (saplings <= CARRY_LIMIT) {
            reset(worker, reservations, now);
            return;
        }
        if (worker.target == null) {
            // The pile is chosen once, on the first deliver tick, and kept in target until the
            // task ends.
            Optional<class_2338> pile = LumberjackJob.findPileWithSpace(level, zone, inventory,
                    villager.method_24515(), Forestry::isSapling);
            if (pile.isEmpty()) {
                worker.fail("log pile full");
                reset(worker, reservations, now);
                // Back off before looking for space again.
                worker.waitUntil = now + IDLE_BACKOFF_TICKS;
                return;
            }
            worker.target = pile.get();
        }
        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, now);
            WorkerSteering.steer(worker, villager, worker.target, 1, now);
            if (now - worker.stateSince > 300L) {
                worker.fail("log pile unreachable " + worker.target.method_23854());
                reset(worker, reservations, now);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, now);
        WorkerSteering.look(villager, worker.target);
        LumberjackJob.containerAt(level, worker.target).ifPresent(pile ->
                ContainerTransfer.move(inventory, pile, Forestry::isSapling, saplings - CARRY_LIMIT));
        villager.method_23667(class_1268.field_5808, true);
        reset(worker, reservations, now);
    }

    /**
     * Searches the whole zone's bounds and returns the live sapling item with the smallest
     * method_10262 value measured against near.
     */
    private static Optional<class_1542> droppedSapling(class_3218 level, BuildingRecord zone, class_2338 near) {
        List<class_1542> items = level.method_8390(class_1542.class,
                class_238.method_19316(zone.bounds()),
                e -> e.method_5805() && Forestry.isSapling(e.method_6983()));
        return items.stream().min(Comparator.comparingDouble(e -> e.method_24515().method_10262(near)));
    }

    private static Optional<class_2338> pileWithSaplings(class_3218 level, BuildingRecord zone, class_2338 near) {
        // A one-element array lets the callback update the best pile. On a tie, the pile found
        // first is kept.
        class_2338[] best = new class_2338[1];
        BuildingSurvey.forEachStorage(level, zone.bounds(), blockEntity -> {
            class_2338 pos = blockEntity.method_11016();
            if (ContainerTransfer.count((class_1263) blockEntity, Forestry::isSapling) > 0
                    && (best[0] == null || pos.method_10262(near) < best[0].method_10262(near))) {
                best[0] = pos.method_10062();
            }
        });
        return Optional.ofNullable(best[0]);
    }

    /**
     * Sets the phase, zone, target and TRAVELING state, but does not reserve anything. Reservation
     * is left to the caller.
     */
    private static void begin(WorkerController worker, WorkerController.Phase phase,
                              BuildingRecord zone, class_2338 target, long now) {
        worker.phase = phase;
        worker.taskBuilding = zone.id();
        worker.target = target;
        worker.enter(WorkerController.State.TRAVELING, now);
    }

    /**
     * Releases the reservation under taskKey, clears every task field and returns the worker to
     * NONE and IDLE.
     */
    private static void reset(WorkerController worker, ReservationTable reservations, long now) {
        if (worker.taskKey != null) {
            reservations.release(worker.taskKey, worker.resident);
        }
        worker.taskKey = null;
        worker.phase = WorkerController.Phase.NONE;
        worker.target = null;
        worker.taskBuilding = null;
        worker.enter(WorkerController.State.IDLE, now);
    }
}
