/*
 * Moves food from the settlement's food store to market stall containers. On its claim tick an
 * idle worker first delivers any food it carries; otherwise it compares the stalls' nutrition with
 * target and, if short, picks the nearest store with food through the resource index. It then
 * collects up to the shortfall, capped by CARRY_LIMIT, and delivers to the nearest stall with
 * room. All task state sits on the WorkerController, with supplyAmount carrying the shortfall from
 * planning to collection, and container lookups reuse LumberjackJob's helpers.
 */
package mc.mental.job;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import mc.mental.building.Storehouses;
import mc.mental.config.SettlementConfig;
import mc.mental.food.FoodValues;
import mc.mental.food.HouseholdMeals;
import mc.mental.market.MarketStock;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.storage.SettlementResourceIndex;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/** The market worker's food runner: warehouse/granary → market stalls. */
final class MarketWorkerJob {

    private static final double STORAGE_REACH = 2.5;
    private static final int CLAIM_INTERVAL = 20;
    /**
     * Cap passed to moveFood on each collection.
     */
    private static final int CARRY_LIMIT = 64;
    private static final int RETRY_TICKS = 100;
    /**
     * Floor for the stock target, used when households need little or nothing.
     */
    private static final int MIN_TARGET = 10;

    private MarketWorkerJob() {
    }

    static void tick(class_3218 level, Settlement settlement, SettlementResourceIndex index,
                     WorkerController worker, class_1646 villager, long now) {
        if (now < worker.waitUntil) {
            return;
        }
        class_1277 inventory = villager.method_35199();
        // Stalls are looked up every tick; without any, even a trip in progress is reset and
        // carried food waits for a later delivery.
        Optional<Map<class_2338, class_1263>> stalls = MarketStock.stalls(level, settlement);
        if (stalls.isEmpty() || stalls.get().isEmpty()) {
            reset(worker, now); // no market stalls: nothing to supply
            worker.waitUntil = now + RETRY_TICKS;
            return;
        }
        int carried = ContainerTransfer.count(inventory, FoodValues::isFood);

        if (worker.phase == WorkerController.Phase.NONE) {
            if ((now + worker.stagger) % CLAIM_INTERVAL != 0) {
                return;
            }
            // Food left from an earlier trip is delivered before any new planning.
            if (carried > 0) {
                begin(worker, WorkerController.Phase.DELIVER, null, now);
                return;
            }
            // Shortfall in nutrition, e.g. a target of 60 with 45 in the stalls gives 15.
            int deficit = target(settlement) - MarketStock.nutrition(stalls.get().values());
            if (deficit <= 0) {
                worker.enter(WorkerController.State.IDLE, now);
                worker.lastFailure = "market stocked";
                return;
            }
            // Refreshed just before the lookup so the search sees current store contents.
            index.refresh(level, settlement, now);
            Optional<class_2338> source = index.findNearestIn(
                    Storehouses.foodStoreType(settlement), FoodValues::isFood, villager.method_24515());
            if (source.isEmpty()) {
                worker.enter(WorkerController.State.IDLE, now);
                worker.lastFailure = Storehouses.hasGranary(settlement)
                        ? "no food in the granary" : "no food in warehouses";
                worker.waitUntil = now + RETRY_TICKS;
                return;
            }
            worker.supplyAmount = deficit; // nutrition points to move this trip
            begin(worker, WorkerController.Phase.COLLECT, source.get(), now);
            return;
        }
        switch (worker.phase) {
            case COLLECT -> collect(level, index, worker, villager, inventory, now);
            case DELIVER -> deliver(stalls.get(), worker, villager, inventory, carried, now);
            default -> reset(worker, now);
        }
    }

    /** The stock level the settlement aims for: a few days' worth of meals per household. */
    static int target(Settlement settlement) {
        // E.g. three households needing 4 each with marketStockDays 3 give 36; with no households
        // the result is MIN_TARGET.
        int need = settlement.households().stream()
                .mapToInt(h -> HouseholdMeals.dailyNeed(settlement, h)).sum();
        return Math.max(MIN_TARGET, need * SettlementConfig.get().marketStockDays);
    }

    private static void collect(class_3218 level, SettlementResourceIndex index, WorkerController worker,
                                class_1646 villager, class_1277 inventory, long now) {
        // A store that is unloaded or no longer storage ends the trip.
        Optional<class_1263> source = LumberjackJob.containerAt(level, worker.target);
        if (source.isEmpty()) {
            reset(worker, now);
            return;
        }
        if (!reach(worker, villager, now)) {
            return;
        }
        // Takes at most supplyAmount nutrition and at most CARRY_LIMIT items.
        int moved = MarketStock.moveFood(source.get(), inventory, worker.supplyAmount, CARRY_LIMIT);
        // Updates the index with the source's new contents so later searches skip an emptied
        // store.
        index.update(worker.target, source.get());
        villager.method_23667(class_1268.field_5808, true);
        if (moved == 0) {
            reset(worker, now); // source emptied since the scan
            return;
        }
        begin(worker, WorkerController.Phase.DELIVER, null, now);
    }

    private static void deliver(Map<class_2338, class_1263> stalls, WorkerController worker,
                                class_1646 villager, class_1277 inventory, int carried, long now) {
        // Nothing left to hand over: the trip is counted and the worker goes idle.
        if (carried == 0) {
            worker.completedTasks++;
            worker.consecutiveFailures = 0;
            reset(worker, now);
            return;
        }
        // Picks a new stall when none is set, the old one vanished, or it has no room left.
        if (worker.target == null || !stalls.containsKey(worker.target)
                || !LumberjackJob.hasSpaceFor(stalls.get(worker.target), inventory, FoodValues::isFood)) {
            Optional<class_2338> stall = stalls.entrySet().stream()
                    .filter(e -> LumberjackJob.hasSpaceFor(e.getValue(), inventory, FoodValues::isFood))
                    .map(Map.Entry::getKey)
                    .min(Comparator.comparingDouble(p -> p.method_10262(villager.method_24515())));
            if (stall.isEmpty()) {
                worker.fail("market stalls full");
                reset(worker, now);
                worker.waitUntil = now + RETRY_TICKS;
                return;
            }
            worker.target = stall.get();
        }
        if (!reach(worker, villager, now)) {
            return;
        }
        // Moves all food that fits; clearing target makes the next tick choose a stall again if
        // food remains.
        ContainerTransfer.move(inventory, stalls.get(worker.target), FoodValues::isFood, Integer.MAX_VALUE);
        villager.method_23667(class_1268.field_5808, true);
        worker.target = null;
    }

    /** Walk toward the worker's target; true once close enough to act. */
    private static boolean reach(WorkerController worker, class_1646 villager, long now) {
        // Inside reach the worker turns to face the target and may act this tick.
        if (WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.WORKING, now);
            WorkerSteering.look(villager, worker.target);
            return true;
        }
        worker.enter(WorkerController.State.TRAVELING, now);
        WorkerSteering.steer(worker, villager, worker.target, 1, now);
        // After 300 ticks out of reach the trip is abandoned and the worker waits RETRY_TICKS.
        if (now - worker.stateSince > 300L) {
            worker.fail("unreachable " + worker.target.method_23854());
            reset(worker, now);
            worker.waitUntil = now + RETRY_TICKS;
        }
        return false;
    }

    /**
     * A null target for DELIVER makes deliver choose the nearest stall itself.
     */
    private static void begin(WorkerController worker, WorkerController.Phase phase,
                              class_2338 target, long now) {
        worker.phase = phase;
        worker.target = target;
        worker.enter(WorkerController.State.TRAVELING, now);
    }

    /**
     * Leaves waitUntil untouched; callers that want a pause set it after calling this.
     */
    private static void reset(WorkerController worker, long now) {
        worker.phase = WorkerController.Phase.NONE;
        worker.target = null;
        worker.supplyAmount = 0;
        worker.enter(WorkerController.State.IDLE, now);
    }
}
