/*
 * Runs one villager's lumberjack work a tick at a time: when no phase is set it starts a delivery
 * or claims a fellable tree base in a logging zone, then runs the FELL or DELIVER phase until it
 * ends. All progress lives on the WorkerController (phase, target, taskKey, taskBuilding, breaking
 * progress, waitUntil), so each tick resumes where the last one stopped. Tree claims are held in
 * the ReservationTable under a "tree:" key, which fell renews every tick and reset releases.
 * Per-zone scan state is kept in the map the caller passes in and survives between claims. Logs
 * and obstructing leaves are broken over several ticks with crack-stage updates.
 */
package mc.mental.job;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.logging.Forestry;
import mc.mental.logging.Trees;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.task.ReservationTable;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3489;

import org.jetbrains.annotations.Nullable;

/** The lumberjack's fell → reserve → collect-logs → deliver loop. */
final class LumberjackJob {

    /**
     * Reservation keys are this prefix plus the number method_10063 gives for the base position;
     * claimTree, tick and fell must build the key the same way so renewal and release hit the same
     * entry.
     */
    static final String TREE_PREFIX = "tree:";

    /** Logs carried before a delivery trip. */
    static final int CARRY_LIMIT = 32;
    /**
     * Lifetime given to every tryReserve call, in the same units as now; fell renews it on each
     * felling tick.
     */
    private static final long RESERVATION_TTL = 200L;
    /**
     * Horizontal reach to a tree base before felling may start.
     */
    private static final double TREE_REACH = 4.0;
    /**
     * Horizontal reach to a log pile before logs are moved into it.
     */
    private static final double STORAGE_REACH = 2.5;
    /**
     * Claims are tried only on ticks where now plus the worker's stagger is a multiple of this,
     * e.g. stagger 3 tries at ticks 7, 17, 27.
     */
    private static final int CLAIM_INTERVAL = 10;
    /**
     * Pause after a delivery fails for lack of pile space or for lack of a zone.
     */
    private static final int FULL_RETRY_TICKS = 100;
    /**
     * Pause after no tree could be claimed and nothing is carried.
     */
    private static final int NO_TREE_BACKOFF_TICKS = 100;
    /** Travelling this long with a target out of reach: clear a canopy leaf obstructing it. */
    private static final int STUCK_TICKS = 60;

    private LumberjackJob() {
    }

    /** One lumberjack tick: fell and deliver until the phase parks the worker. */
    static void tick(class_3218 level, Settlement settlement, ReservationTable reservations,
                     Map<UUID, Trees.ZoneScan> scans, WorkerController worker,
                     class_1646 villager, long now) {
        // The villager's own inventory, which both receives felled logs and is emptied into piles.
        class_1277 inventory = villager.method_35199();
        // Counted before this tick's work; fell relies on it being the count before any log it
        // breaks now.
        int carried = ContainerTransfer.count(inventory, LumberjackJob::isLog);
        // A back-off set by an earlier tick blocks every phase, not only claiming.
        if (now < worker.waitUntil) {
            return;
        }

        if (worker.phase == WorkerController.Phase.NONE) {
            // A full load goes straight to delivery without claiming a tree.
            if (carried >= CARRY_LIMIT) {
                startDeliver(worker, now);
            } else if ((now + worker.stagger) % CLAIM_INTERVAL == 0) {
                Optional<Claim> claim = claimTree(level, settlement, reservations, scans, worker, now);
                if (claim.isPresent()) {
                    worker.phase = WorkerController.Phase.FELL;
                    // The key must match the one claimTree reserved, so fell's tryReserve renews
                    // that entry and reset releases it.
                    worker.taskKey = TREE_PREFIX + claim.get().base().method_10063();
                    worker.target = claim.get().base();
                    // Only the zone id is stored; the record is looked up again every tick so a
                    // removed zone is noticed.
                    worker.taskBuilding = claim.get().zone().id();
                    worker.enter(WorkerController.State.TRAVELING, now);
                } else if (carried > 0) {
                    // No tree left but a partial load aboard: deliver it rather than idle with it.
                    startDeliver(worker, now);
                } else {
                    worker.enter(WorkerController.State.IDLE, now);
                    worker.lastFailure = "no trees to fell";
                    worker.waitUntil = now + NO_TREE_BACKOFF_TICKS;
                }
            }
            // Phase work begins on a later tick, not in the tick that chose the phase.
            return;
        }

        // Empty when the stored id is missing, no longer present in the settlement, or no longer a
        // logging zone.
        Optional<BuildingRecord> zone = Optional.ofNullable(worker.taskBuilding)
                .map(id -> settlement.buildings().get(id))
                .filter(b -> b.type() == BuildingType.LOGGING_ZONE);
        // Only delivery falls back to another zone; a FELL task is tied to a tree in its own zone
        // and is dropped instead.
        if (zone.isEmpty() && worker.phase == WorkerController.Phase.DELIVER) {
            // the zone disappeared with logs aboard: deliver to the nearest zone pile
            zone = settlement.buildings().values().stream()
                    .filter(b -> b.type() == BuildingType.LOGGING_ZONE)
                    .min(Comparator.comparingDouble(b -> b.bounds().method_22874()
                            .method_10262(villager.method_24515())));
            // Rebinding taskBuilding lets later ticks find the fallback zone directly.
            zone.ifPresent(z -> worker.taskBuilding = z.id());
        }
        if (zone.isEmpty()) {
            // Releases the tree claim if any; with logs aboard the worker waits before the NONE
            // branch decides again.
            reset(worker, reservations, now);
            if (carried > 0) {
                worker.waitUntil = now + FULL_RETRY_TICKS;
            }
            return;
        }
        switch (worker.phase) {
            case FELL -> fell(level, zone.get(), reservations, worker, villager, inventory, carried, now);
            case DELIVER -> deliver(level, zone.get(), worker, villager, inventory, now);
            // Phases other than FELL and DELIVER are not run by this job and are cleared.
            default -> reset(worker, reservations, now);
        }
    }

    /**
     * Performs one felling step: renews the claim, lists the tree's remaining logs inside the
     * zone, walks into reach (cutting leaves when blocked), then adds one tick of break progress
     * to the first log and moves it into the inventory once broken.
     */
    private static void fell(class_3218 level, BuildingRecord zone, ReservationTable reservations,
                             WorkerController worker, class_1646 villager,
                             class_1277 inventory, int carried, long now) {
        class_2338 base = worker.target;
        // tryReserve both renews the worker's own claim and fails when someone else holds the
        // tree, in which case the task is dropped.
        if (base == null || !reservations.tryReserve(worker.taskKey, worker.resident, now, RESERVATION_TTL)) {
            reset(worker, reservations, now);
            return;
        }
        List<class_2338> logs = Trees.treeLogs(level, base, zone.bounds());
        // No logs left means the tree is finished; the claim is released and the load delivered if
        // any.
        if (logs.isEmpty()) {
            worker.completedTasks++;
            worker.consecutiveFailures = 0;
            reservations.release(worker.taskKey, worker.resident);
            if (carried > 0) {
                startDeliver(worker, now);
            } else {
                reset(worker, reservations, now);
            }
            return;
        }
        // Out of reach: walk on, cutting canopy that blocks the way.
        if (!WorkerSteering.withinHorizontal(villager, base, TREE_REACH, 3.0)) {
            // Read before enter switches the state to TRAVELING, so a leaf cut already under way
            // continues next tick without waiting STUCK_TICKS again.
            boolean cutting = worker.state == WorkerController.State.WORKING && worker.breakingPos != null;
            worker.enter(WorkerController.State.TRAVELING, now);
            WorkerSteering.steer(worker, villager, base, 2, now);
            // Leaf cutting starts only while a cut is in progress or once more than STUCK_TICKS
            // have passed since stateSince.
            if ((cutting || now - worker.stateSince > STUCK_TICKS)
                    && cutObstacle(level, zone, worker, villager, base, now)) {
                return; // clearing the canopy in the way, then walk on
            }
            // Not cutting this tick: clear any crack overlay left on an abandoned block.
            stopBreaking(level, worker, villager);
            // After 300 ticks without reaching the base the task fails and the claim is released.
            if (now - worker.stateSince > 300L) {
                worker.fail("tree unreachable " + base.method_23854());
                reset(worker, reservations, now);
            }
            return;
        }
        worker.enter(WorkerController.State.WORKING, now);

        // Breaking works on the first position treeLogs returns, one log at a time.
        class_2338 log = logs.getFirst();
        class_2680 state = level.method_8320(log);
        // The stack built from the block's item is the one later put into the inventory.
        class_1799 item = new class_1799(state.method_26204().method_8389());
        if (item.method_7960() || !inventory.method_27070(item)) {
            stopBreaking(level, worker, villager);
            reservations.release(worker.taskKey, worker.resident);
            startDeliver(worker, now); // inventory rejects another log: deliver first
            return;
        }
        // A different log than last tick restarts progress and clears the old overlay.
        if (!log.equals(worker.breakingPos)) {
            stopBreaking(level, worker, villager);
            worker.breakingPos = log;
            worker.breakingTicks = 0;
        }
        WorkerSteering.look(villager, log);
        // Ticks needed for this block, scaled by the configured worker break speed.
        int needed = BlockBreaking.ticksToBreak(level, log, state,
                SettlementConfig.get().workerBreakSpeedMultiplier);
        // Stage before the increment, so the overlay is only resent when the stage changes.
        int stageBefore = BlockBreaking.crackStage(worker.breakingTicks, needed);
        worker.breakingTicks++;
        // Swings the main hand on breaking ticks 1, 6, 11 and so on.
        if (worker.breakingTicks % 5 == 1) {
            villager.method_23667(class_1268.field_5808, true);
        }
        if (worker.breakingTicks < needed) {
            int stage = BlockBreaking.crackStage(worker.breakingTicks, needed);
            // Tick 1 always sends its stage so the overlay appears at once.
            if (stage != stageBefore || worker.breakingTicks == 1) {
                level.method_8517(villager.method_5628(), log, stage);
            }
            return;
        }
        // Progress is cleared before the break, so a failed break starts over on the next tick.
        stopBreaking(level, worker, villager);
        // Broken with false here, unlike leaves in cutObstacle; the log's stack is added to the
        // inventory directly below.
        if (!level.method_8651(log, false, villager)) {
            return;
        }
        inventory.method_5491(item);
        worker.lastWorkTick = now;
        // carried predates this log, so 31 carried plus this one reaches the limit of 32 and ends
        // the trip.
        if (carried + 1 >= CARRY_LIMIT) {
            reservations.release(worker.taskKey, worker.resident);
            startDeliver(worker, now);
        }
    }

    /** Break one canopy leaf the worker can reach, looking along the walk to its tree. */
    private static boolean cutObstacle(class_3218 level, BuildingRecord zone, WorkerController worker,
                                       class_1646 villager, class_2338 base, long now) {
        // Keeps cutting the current block while it is still canopy; otherwise looks for a new leaf
        // in the way.
        class_2338 obstacle = worker.breakingPos != null
                && Trees.isCanopy(level.method_8320(worker.breakingPos))
                ? worker.breakingPos
                : findCanopyInTheWay(level, zone, villager, base);
        // No leaf found: the caller stops breaking and keeps walking.
        if (obstacle == null) {
            return false;
        }
        if (!obstacle.equals(worker.breakingPos)) {
            stopBreaking(level, worker, villager);
            worker.breakingPos = obstacle;
            worker.breakingTicks = 0;
        }
        // WORKING with breakingPos set is what fell reads as a cut in progress on the next tick.
        worker.enter(WorkerController.State.WORKING, now);
        WorkerSteering.look(villager, obstacle);
        class_2680 state = level.method_8320(obstacle);
        int needed = BlockBreaking.ticksToBreak(level, obstacle, state,
                SettlementConfig.get().workerBreakSpeedMultiplier);
        int stageBefore = BlockBreaking.crackStage(worker.breakingTicks, needed);
        worker.breakingTicks++;
        if (worker.breakingTicks % 5 == 1) {
            villager.method_23667(class_1268.field_5808, true);
        }
        if (worker.breakingTicks < needed) {
            int stage = BlockBreaking.crackStage(worker.breakingTicks, needed);
            if (stage != stageBefore || worker.breakingTicks == 1) {
                level.method_8517(villager.method_5628(), obstacle, stage);
            }
            // True also while the leaf is still being cut, so fell returns before its 300-tick
            // failure check.
            return true;
        }
        stopBreaking(level, worker, villager);
        // Leaves are broken with true, unlike logs in fell.
        level.method_8651(obstacle, true, villager);
        return true;
    }

    /** Nearest reachable zone leaf between the worker and the distant tree base. */
    @Nullable
    private static class_2338 findCanopyInTheWay(class_3218 level, BuildingRecord zone,
                                                 class_1646 villager, class_2338 base) {
        // Candidates are offsets of the villager's block position; direction uses its exact
        // coordinates to the centre of the base column.
        class_2338 from = villager.method_24515();
        double dx = base.method_10263() + 0.5 - villager.method_23317();
        double dz = base.method_10260() + 0.5 - villager.method_23321();
        // Clamped so standing on the base column does not divide by zero.
        double length = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        // Checks a 5 by 5 area at feet level and one above, 50 positions, keeping only canopy
        // blocks inside the zone.
        for (int stepX = -2; stepX <= 2; stepX++) {
            for (int stepZ = -2; stepZ <= 2; stepZ++) {
                for (int dy = 0; dy <= 1; dy++) {
                    class_2338 candidate = from.method_10069(stepX, dy, stepZ);
                    if (!zone.bounds().method_14662(candidate) || !Trees.isCanopy(level.method_8320(candidate))) {
                        continue;
                    }
                    // Length of the step projected onto the direction to the tree; with the base
                    // due east, step (2, 0) gives 2 and step (0, 1) gives 0.
                    double towards = (stepX * dx + stepZ * dz) / length;
                    // Distance from the villager minus four times the forward projection, so a
                    // leaf further along the path can beat a nearer one to the side.
                    double score = candidate.method_10262(from) - towards * TREE_REACH;
                    // Only leaves strictly ahead of the villager are taken.
                    if (towards > 0.0 && score < bestScore) {
                        bestScore = score;
                        best = candidate.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Delivers the carried logs to a storage block in the zone, choosing the nearest one with
     * space and walking to it first.
     */
    private static void deliver(class_3218 level, BuildingRecord zone, WorkerController worker,
                                class_1646 villager, class_1277 inventory, long now) {
        // Every log delivered: the task ends and the next NONE tick decides again.
        if (ContainerTransfer.count(inventory, LumberjackJob::isLog) == 0) {
            worker.completedTasks++;
            worker.phase = WorkerController.Phase.NONE;
            worker.target = null;
            worker.enter(WorkerController.State.IDLE, now);
            return;
        }
        // Keeps the chosen pile while it still exists as storage and has room; otherwise the zone
        // is searched again from the villager's position.
        Optional<class_1263> pile = worker.target == null ? Optional.empty() : containerAt(level, worker.target);
        if (pile.isEmpty() || !hasSpaceFor(pile.get(), inventory)) {
            Optional<class_2338> next = findPileWithSpace(level, zone, inventory, villager.method_24515());
            // Phase stays DELIVER, so after the wait the search is retried.
            if (next.isEmpty()) {
                worker.fail("log pile full");
                worker.enter(WorkerController.State.IDLE, now);
                worker.waitUntil = now + FULL_RETRY_TICKS;
                return;
            }
            worker.target = next.get();
            // Walking to the new pile starts on the next tick.
            worker.enter(WorkerController.State.TRAVELING, now);
            return;
        }
        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, now);
            WorkerSteering.steer(worker, villager, worker.target, 1, now);
            // After 300 ticks the target is cleared so the next tick searches for another pile;
            // the phase stays DELIVER.
            if (now - worker.stateSince > 300L) {
                worker.fail("log pile unreachable " + worker.target.method_23854());
                worker.target = null;
                worker.enter(WorkerController.State.IDLE, now);
            }
            return;
        }
        worker.enter(WorkerController.State.WORKING, now);
        WorkerSteering.look(villager, worker.target);
        // Moves every log that fits; logs left over are handled on later ticks, which may pick a
        // different pile.
        ContainerTransfer.move(inventory, pile.get(), LumberjackJob::isLog, Integer.MAX_VALUE);
        villager.method_23667(class_1268.field_5808, true);
    }

    /** A claimed tree: the zone it stands in and its trunk base. */
    record Claim(BuildingRecord zone, class_2338 base) {
    }

    /**
     * Zones are tried in map order and the first zone whose scan yields an unreserved, fellable
     * trunk that can be reserved wins.
     */
    private static Optional<Claim> claimTree(class_3218 level, Settlement settlement,
                                             ReservationTable reservations,
                                             Map<UUID, Trees.ZoneScan> scans,
                                             WorkerController worker, long now) {
        for (BuildingRecord zone : settlement.buildings().values()) {
            if (zone.type() != BuildingType.LOGGING_ZONE) {
                continue;
            }
            // Each zone's scan state is created once and kept for later claims.
            Trees.ZoneScan scan = scans.computeIfAbsent(zone.id(), id -> new Trees.ZoneScan());
            Optional<class_2338> base = Trees.findTrunk(level, zone.bounds(), scan,
                    pos -> !reservations.isReservedByOther(TREE_PREFIX + pos.method_10063(), worker.resident, now)
                            && Forestry.mayFell(level, settlement, pos, zone.bounds()));
            // If the reservation fails here, the search moves on to the next zone, not to another
            // tree in this one.
            if (base.isPresent()
                    && reservations.tryReserve(TREE_PREFIX + base.get().method_10063(), worker.resident, now, RESERVATION_TTL)) {
                return Optional.of(new Claim(zone, base.get()));
            }
        }
        return Optional.empty();
    }

    /**
     * Log-only form of the pile search used by deliver.
     */
    static Optional<class_2338> findPileWithSpace(class_3218 level, BuildingRecord zone,
                                                  class_1263 cargo, class_2338 near) {
        return findPileWithSpace(level, zone, cargo, near, LumberjackJob::isLog);
    }

    static Optional<class_2338> findPileWithSpace(class_3218 level, BuildingRecord zone, class_1263 cargo,
                                                  class_2338 near, Predicate<class_1799> filter) {
        // One-element array because the lambda cannot assign a local variable.
        class_2338[] best = new class_2338[1];
        BuildingSurvey.forEachStorage(level, zone.bounds(), blockEntity -> {
            // Keeps the storage nearest to near among those with room; on equal distance the first
            // one seen stays.
            if (hasSpaceFor((class_1263) blockEntity, cargo, filter)
                    && (best[0] == null || blockEntity.method_11016().method_10262(near) < best[0].method_10262(near))) {
                best[0] = blockEntity.method_11016();
            }
        });
        return Optional.ofNullable(best[0]);
    }

    /**
     * Log-only form of the space check.
     */
    static boolean hasSpaceFor(class_1263 target, class_1263 cargo) {
        return hasSpaceFor(target, cargo, LumberjackJob::isLog);
    }

    /**
     * True as soon as any cargo stack passing the filter finds an empty target slot or a matching
     * target stack below its maximum size; it checks room for one item, not for the whole cargo,
     * and gives false for empty or unmatched cargo.
     */
    static boolean hasSpaceFor(class_1263 target, class_1263 cargo, Predicate<class_1799> filter) {
        for (int slot = 0; slot < cargo.method_5439(); slot++) {
            class_1799 stack = cargo.method_5438(slot);
            if (stack.method_7960() || !filter.test(stack)) {
                continue;
            }
            for (int t = 0; t < target.method_5439(); t++) {
                class_1799 existing = target.method_5438(t);
                if (existing.method_7960() || (class_1799.method_31577(existing, stack)
                        && existing.method_7947() < existing.method_7914())) {
                    return true;
                }
            }
        }
        return false;
    }

    static Optional<class_1263> containerAt(class_3218 level, class_2338 pos) {
        if (!level.method_8477(pos)) {
            return Optional.empty(); // never force-load a pile
        }
        class_2586 blockEntity = level.method_8321(pos);
        // No block entity, or one that is not storage, gives empty.
        return BuildingSurvey.isStorage(blockEntity) ? Optional.of((class_1263) blockEntity) : Optional.empty();
    }

    static boolean isLog(class_1799 stack) {
        // A log is any stack tagged with field_15539.
        return stack.method_31573(class_3489.field_15539);
    }

    /**
     * Sends stage -1 for the current block to clear its overlay; does nothing when no break is in
     * progress.
     */
    static void stopBreaking(class_3218 level, WorkerController worker, class_1646 villager) {
        if (worker.breakingPos != null) {
            level.method_8517(villager.method_5628(), worker.breakingPos, -1);
            worker.breakingPos = null;
            worker.breakingTicks = 0;
        }
    }

    /**
     * Leaves taskKey and reservations alone; fell releases its claim before calling this, and a
     * null target makes deliver search for a pile.
     */
    private static void startDeliver(WorkerController worker, long now) {
        worker.phase = WorkerController.Phase.DELIVER;
        worker.target = null;
        worker.enter(WorkerController.State.TRAVELING, now);
    }

    /**
     * Releases the tree claim if any and clears every task field, leaving only counters and
     * timers.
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
