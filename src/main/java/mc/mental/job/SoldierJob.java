package mc.mental.job;

import java.util.List;
import java.util.Optional;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.food.HouseholdMeals;
import mc.mental.military.Equipment;
import mc.mental.military.MilitaryRecord;
import mc.mental.military.MilitaryStance;
import mc.mental.military.Militia;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.storage.SettlementResourceIndex;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * The soldier: fights, gears up and — via its order — holds the post, patrols the settlement,
 * follows its commander, marches on the war target, or drills. Sections run fight, gear, train and
 * march in that order, so a soldier already fighting never walks off to re-equip or parade.
 */
final class SoldierJob {
    /** Fight scans run on a stagger cadence. */
    private static final int SCAN_INTERVAL = 10;

    /** Equipment searches run on a stagger cadence — they scan storage. */
    private static final int GEAR_INTERVAL = 40;

    /** How long training waits after it found no rations. */
    private static final int RATION_RETRY_TICKS = 100;

    /** How far a soldier can drift from its post before it walks back to it. */
    private static final double HOLD_RADIUS = 8.0;

    /** How close to a patrol point counts as reached. */
    private static final double PATROL_REACHED = 4.0;

    /** How many points a patrol circles the centre. */
    private static final int PATROL_POSTS = 8;

    /** How far the war target's hall may lie from the home hall for a march on it. */
    private static final double MARCH_RANGE = 256.0;

    /** The distance a follower keeps from their commander. */
    private static final double FOLLOW_DISTANCE = 6.0;

    /** How long a failed gear search waits before it is tried again. */
    private static final int RETRY_TICKS = 60;

    private SoldierJob() {
    }

    /**
     * Each section returns true when it took the tick, so at most one section drives the villager
     * per call. The post is resolved once and shared by fight and march.
     */
    static void tick(class_3218 level, SettlementManager manager, Settlement settlement,
            SettlementResourceIndex resources, WorkerController worker, class_1646 villager, long gameTime) {
        MilitaryRecord military = settlement.military();
        MilitaryStance stance = military.stance();
        // Soldiers act only while mustered.
        if (!stance.isMustered()) {
            return;
        }
        class_2338 post = Militia.post(settlement);
        if (fight(level, settlement, military, worker, villager, post, stance, gameTime)) {
            return;
        }
        // Soldiers lacking gear fetch it before drilling or marching.
        if (gearUp(level, settlement, worker, villager, gameTime)) {
            return;
        }
        if (drill(level, manager, settlement, military, worker, villager, stance, gameTime)) {
            return;
        }
        march(level, settlement, worker, villager, post, stance, gameTime);
    }

    /**
     * Engages a hostile within the stance's engage range of the anchor, striking it once in reach.
     */
    private static boolean fight(class_3218 level, Settlement settlement, MilitaryRecord military,
            WorkerController worker, class_1646 villager, class_2338 post, MilitaryStance stance, long gameTime) {
        // The anchor is recomputed every tick, so a follower's engage circle moves with its
        // commander.
        class_243 anchor = anchor(level, settlement, villager, post, stance);
        // The target is kept as an id and looked up again each tick. An entity that is gone, or is
        // not a class_1309, reads as no target.
        class_1309 target = worker.combatTarget == null ? null
                : level.method_66347(worker.combatTarget) instanceof class_1309 living ? living : null;
        // A target that lostTarget rejects relative to the anchor is dropped and its id cleared,
        // so a later scan may choose another.
        if (Militia.lostTarget(villager, target, anchor)) {
            target = null;
            worker.combatTarget = null;
        }
        // Scanning happens only on this worker's stagger tick, every 10 ticks, so soldiers don't
        // all search at once. Between scans a soldier without a target falls through to gear,
        // drill and march.
        if (target == null && (gameTime + worker.stagger) % SCAN_INTERVAL == 0) {
            target = Militia.findTarget(level, settlement, villager, anchor, stance.engageRange()).orElse(null);
            worker.combatTarget = target == null ? null : target.method_5667();
        }
        if (target == null) {
            return false;
        }
        Militia.steadyNerves(villager);
        if (Militia.inReach(villager, target)) {
            WorkerSteering.look(villager, target.method_24515());
            // Strikes are spaced by nextAttackTick. While cooling down in reach, the soldier still
            // counts as working and stays engaged.
            if (gameTime >= worker.nextAttackTick) {
                Militia.strike(level, villager, target, military.trainingOf(worker.resident));
                worker.nextAttackTick = gameTime + Militia.ATTACK_COOLDOWN_TICKS;
                worker.completedTasks++;
            }
            worker.enter(WorkerController.State.WORKING, gameTime);
            return true;
        }
        WorkerSteering.steer(worker, villager, target.method_24515(), 1, gameTime);
        worker.enter(WorkerController.State.TRAVELING, gameTime);
        return true;
    }

    /** The point against which the engage range is measured. A follower casts it from its commander. */
    private static class_243 anchor(class_3218 level, Settlement settlement, class_1646 villager,
            class_2338 post, MilitaryStance stance) {
        return switch (stance) {
            // A follower with no commander present measures from its own position, not from the
            // post.
            case FOLLOW -> Militia.commanderOf(level, settlement)
                    .map(class_1297::method_19538)
                    .orElseGet(villager::method_19538);
            // Roaming stances measure from where the soldier stands.
            case PATROL, AGGRESSIVE -> villager.method_19538();
            // DEFEND and every other stance measure from the post.
            default -> class_243.method_24953(post);
        };
    }

    /**
     * The arming pass: walks to a storage in the training camp or warehouse that holds gear this
     * soldier lacks, and draws one piece per visit.
     */
    private static boolean gearUp(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, long gameTime) {
        // With nothing missing, any leftover COLLECT phase is cleared, so a finished errand is not
        // resumed.
        List<class_1304> missing = Equipment.missing(villager);
        if (missing.isEmpty()) {
            worker.phase = WorkerController.Phase.NONE;
            return false;
        }
        // An errand under way runs every tick, bypassing both the search cadence and the retry
        // wait.
        if (worker.phase == WorkerController.Phase.COLLECT && worker.target != null) {
            return collect(level, worker, villager, missing, gameTime);
        }
        // New searches scan storage, so they run only on this worker's stagger tick, every 40
        // ticks, and never before gearWaitUntil. A failure at tick 1000 defers the next search to
        // at least 1060, then to the next stagger tick.
        if (gameTime < worker.gearWaitUntil || (gameTime + worker.stagger) % GEAR_INTERVAL != 0) {
            return false;
        }
        Optional<class_2338> armoury = findGear(level, settlement, missing);
        if (armoury.isEmpty()) {
            worker.lastFailure = "no equipment in the armoury";
            worker.gearWaitUntil = gameTime + RETRY_TICKS;
            return false;
        }
        worker.phase = WorkerController.Phase.COLLECT;
        worker.target = armoury.get();
        worker.enter(WorkerController.State.TRAVELING, gameTime);
        // Taking the tick stops drill and march from running; the walk itself happens in collect
        // from the next tick.
        return true;
    }

    /** Draws the first missing piece available from the storage the worker walked to. */
    private static boolean collect(class_3218 level, WorkerController worker, class_1646 villager,
            List<class_1304> missing, long gameTime) {
        class_2338 target = worker.target;
        if (target == null || !level.method_8477(target)) {
            // Storage unknown or not loaded: drop the errand.
            reset(worker, gameTime);
            return false;
        }
        if (!WorkerSteering.withinHorizontal(villager, target, 2.5, 2.0)) {
            WorkerSteering.steer(worker, villager, target, 1, gameTime);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            return true;
        }
        // A block that is no longer a container, or holds nothing that fits, still ends the errand
        // below; the next search picks another storage.
        if (level.method_8321(target) instanceof class_1263 container) {
            // Slots are tried in the order Equipment.missing gives them, and the first piece drawn
            // ends the visit.
            for (class_1304 slot : missing) {
                if (Equipment.takeFrom(container, villager, slot)) {
                    worker.completedTasks++;
                    break;
                }
            }
        }
        reset(worker, gameTime);
        return true;
    }

    /** A storage in the training camp, else in the warehouse, holding gear this soldier can wear. */
    private static Optional<class_2338> findGear(class_3218 level, Settlement settlement, List<class_1304> missing) {
        // The camp first, the warehouse second.
        Optional<class_2338> fromCamp = search(level, settlement, BuildingType.TRAINING_CAMP, missing);
        if (fromCamp.isPresent()) {
            return fromCamp;
        }
        return search(level, settlement, BuildingType.WAREHOUSE, missing);
    }

    private static Optional<class_2338> search(class_3218 level, Settlement settlement, BuildingType type,
            List<class_1304> missing) {
        // Iterates a snapshot of the buildings, so changes to the map during the storage walk
        // don't affect this loop.
        for (BuildingRecord building : List.copyOf(settlement.buildings().values())) {
            if (building.type() != type || !BuildingSurvey.isLoaded(level, building.bounds())) {
                continue;
            }
            // One-element holder, because the lambda cannot assign a local. The first match wins
            // and later block entities return at once.
            class_2338[] found = new class_2338[1];
            BuildingSurvey.forEachStorage(level, building.bounds(), blockEntity -> {
                if (found[0] != null || !(blockEntity instanceof class_1263 container)) {
                    return;
                }
                for (class_1304 slot : missing) {
                    for (int i = 0; i < container.method_5439(); i++) {
                        if (Equipment.fits(container.method_5438(i), slot)) {
                            found[0] = blockEntity.method_11016();
                            return;
                        }
                    }
                }
            });
            // The first building with a match is used; buildings are not compared by distance.
            if (found[0] != null) {
                return Optional.of(found[0]);
            }
        }
        return Optional.empty();
    }

    /**
     * Drills an under-trained defender in the training camp, spending rations for each training step.
     */
    private static boolean drill(class_3218 level, SettlementManager manager, Settlement settlement,
            MilitaryRecord military, WorkerController worker, class_1646 villager, MilitaryStance stance,
            long gameTime) {
        // Only defenders below MAX_TRAINING drill. Other stances and fully trained soldiers go on
        // to march.
        if (stance != MilitaryStance.DEFEND || military.trainingOf(worker.resident) >= MilitaryRecord.MAX_TRAINING) {
            return false;
        }
        Optional<BuildingRecord> camp = Militia.camp(settlement);
        if (camp.isEmpty()) {
            return false;
        }
        var bounds = camp.get().bounds();
        // Standing anywhere inside the camp's bounds counts as arrived.
        if (!bounds.method_14662(villager.method_24515())) {
            WorkerSteering.steer(worker, villager, bounds.method_22874(), 2, gameTime);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            return true;
        }
        WorkerSteering.look(villager, bounds.method_22874());
        // Counts as working even on ticks with no training step, which keeps the soldier in the
        // camp between steps.
        worker.enter(WorkerController.State.WORKING, gameTime);

        SettlementConfig config = SettlementConfig.get();
        // One step per soldierTrainingTicks, offset by stagger; a setting of 200 gives one step
        // per 200 ticks. Math.max keeps a zero or negative setting from dividing by zero.
        if (gameTime < worker.waitUntil || (gameTime + worker.stagger) % Math.max(1, config.soldierTrainingTicks) != 0) {
            return true;
        }
        // A step needs the full ration. A short draw gives no step and retries after 100 ticks.
        if (HouseholdMeals.takeNutrition(level, settlement, config.soldierTrainingNutrition) < config.soldierTrainingNutrition) {
            worker.lastFailure = "no rations for training";
            worker.waitUntil = gameTime + RATION_RETRY_TICKS;
            return true;
        }
        // Training rises by one per step until MAX_TRAINING ends drilling.
        manager.updateMilitary(settlement.id(), record -> record.withTraining(worker.resident, 1));
        return true;
    }

    /** Carries out the standing order once nothing else needs doing. */
    private static void march(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, class_2338 post, MilitaryStance stance, long gameTime) {
        switch (stance) {
            case FOLLOW -> follow(level, settlement, worker, villager, post, gameTime);
            case PATROL -> patrol(level, settlement, worker, villager, gameTime);
            case AGGRESSIVE -> hunt(level, settlement, worker, villager, gameTime);
            case DEFEND -> hold(worker, villager, post, gameTime);
            default -> worker.enter(WorkerController.State.IDLE, gameTime);
        }
    }

    private static void hold(WorkerController worker, class_1646 villager, class_2338 post, long gameTime) {
        // Compared squared: more than 8 blocks from the post (64) walks back. Within it the
        // soldier idles, so it may drift up to that far.
        if (villager.method_19538().method_1025(class_243.method_24953(post)) > HOLD_RADIUS * HOLD_RADIUS) {
            WorkerSteering.steer(worker, villager, post, 3, gameTime);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
        } else {
            worker.enter(WorkerController.State.IDLE, gameTime);
        }
    }

    /**
     * Laps the settlement, one point after another around the town hall.
     */
    private static void patrol(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, long gameTime) {
        // A reached point advances the index modulo 8 and steers to the next point in the same
        // tick, so the soldier never stalls on a reached point.
        class_2338 next = patrolPost(level, settlement, worker.patrolIndex);
        if (WorkerSteering.withinHorizontal(villager, next, PATROL_REACHED, 6.0)) {
            worker.patrolIndex = (worker.patrolIndex + 1) % PATROL_POSTS;
            next = patrolPost(level, settlement, worker.patrolIndex);
        }
        WorkerSteering.steer(worker, villager, next, 2, gameTime);
        worker.enter(WorkerController.State.TRAVELING, gameTime);
    }

    /** A point on the patrol ring, at the height of the ground there. */
    private static class_2338 patrolPost(class_3218 level, Settlement settlement, int index) {
        // Ring radius is the primary territory radius minus 8, clamped to 12..48. A radius of 40
        // gives 32, a radius of 10 gives 12, and a radius of 100 gives 48.
        int radius = Math.clamp(settlement.territory().primary().radius() - 8, 12, 48);
        // The eight points are 45 degrees apart. Index 0 lies on the +x side of the hall and index
        // 2 on the +z side.
        double angle = 2.0 * Math.PI * index / PATROL_POSTS;
        class_2338 centre = settlement.townHallPos();
        class_2338 flat = centre.method_10069((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
        // Only a loaded position is asked for its ground height. An unloaded one keeps the town
        // hall's Y, since the offset adds nothing to Y.
        return level.method_8477(flat)
                ? level.method_8598(class_2902.class_2903.field_13203, flat)
                : flat;
    }

    /** Stays at the commander's shoulder. With no commander present, holds the post. */
    private static void follow(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, class_2338 post, long gameTime) {
        Optional<class_3222> commander = Militia.commanderOf(level, settlement);
        if (commander.isEmpty()) {
            hold(worker, villager, post, gameTime);
            return;
        }
        class_2338 target = commander.get().method_24515();
        // Beyond 6 blocks (36 squared) the soldier walks to the commander's block. Within it, it
        // stands and faces them.
        if (villager.method_19538().method_1025(commander.get().method_19538()) > FOLLOW_DISTANCE * FOLLOW_DISTANCE) {
            WorkerSteering.steer(worker, villager, target, 2, gameTime);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
        } else {
            WorkerSteering.look(villager, target);
            worker.enter(WorkerController.State.IDLE, gameTime);
        }
    }

    /**
     * Goes on the warband: the war target's town hall, when it is near enough to march on, and holds
     * there once at the foe's hall. With no foe in range it patrols instead.
     */
    private static void hunt(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, long gameTime) {
        Optional<Settlement> foe = Militia.warTarget(level.method_8503(), settlement);
        // Marches only if the foe's hall lies within 256 blocks of the home hall (65536 squared).
        // How far the soldier itself stands is not considered.
        if (foe.isPresent() && foe.get().townHallPos().method_10262(settlement.townHallPos()) <= MARCH_RANGE * MARCH_RANGE) {
            class_2338 gates = foe.get().townHallPos();
            if (!WorkerSteering.withinHorizontal(villager, gates, 10.0, 12.0)) {
                WorkerSteering.steer(worker, villager, gates, 6, gameTime);
                worker.enter(WorkerController.State.TRAVELING, gameTime);
                return;
            }
            // Once close, the foe's hall serves as the post, so the soldier stays within 8 blocks
            // of it.
            hold(worker, villager, gates, gameTime);
            return;
        }
        patrol(level, settlement, worker, villager, gameTime);
    }

    private static void reset(WorkerController worker, long gameTime) {
        worker.phase = WorkerController.Phase.NONE;
        worker.target = null;
        worker.enter(WorkerController.State.IDLE, gameTime);
    }
}
