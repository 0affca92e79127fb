/*
 * Runs immigration for the server's settlements. At fixed tick multiples it visits every
 * territory-claiming settlement, gathers approval inputs, stored food and free beds, and passes
 * them to ImmigrationRules.check; when nothing blocks, arrive spawns one villager inside the
 * claim. The static lastArrival map is shared state: immigrationBlocker seeds it, arrive updates
 * it only after a successful spawn, and server stop clears it. immigrateNow uses the same gate
 * with the interval ignored, and food days are derived the same way for approval and for the gate,
 * except that the gate budgets one extra adult.
 */
package mc.mental.population;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.config.SettlementConfig;
import mc.mental.debug.ModLog;
import mc.mental.food.HouseholdMeals;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdRecord;
import mc.mental.market.MarketStock;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementStatus;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Grows a living village: a new villager appears near the town hall and heads toward it, but only when the settlement
 * can support it — somewhere to sleep, enough food on hand, and a reason to be attractive.
 *
 * <p>Arrivals are spaced by {@link SettlementConfig#immigrationIntervalTicks}, so the village takes in one newcomer
 * at a time.
 */
public final class Population {
    /** How often the server re-decides whether a settlement can take another mouth. */
    private static final int CHECK_INTERVAL = 200;

    /** How far out, horizontally, a newcomer appears from the town hall. */
    private static final int ARRIVAL_DISTANCE = 24;

    /**
     * Time of the last arrival per settlement id. A settlement seen for the first time is stamped
     * with the current time, so it waits a full interval before its first newcomer.
     */
    private static final Map<UUID, Long> lastArrival = new HashMap<>();

    private Population() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(
                server -> {
                    // This time value drives both the check throttle and the arrival timer.
                    long now = server.method_30002().method_8510();
                    // With CHECK_INTERVAL 200, checks run only when the time is an exact multiple
                    // of 200, such as 0, 200 or 400.
                    if (now % CHECK_INTERVAL == 0) {
                        tick(server, now);
                    }
                });
        // Emptying the map stops arrival times from one server run carrying into the next one
        // started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> lastArrival.clear());
    }

    private static void tick(MinecraftServer server, long now) {
        SettlementManager manager = SettlementManager.get(server);
        // In read-only mode no settlement is examined or changed.
        if (manager.isReadOnly()) {
            return;
        }

        // The loop runs over a copy, so changes to the manager's collection during the loop do not
        // affect it.
        for (Settlement settlement : List.copyOf(manager.all())) {
            if (!settlement.status().claimsTerritory()) {
                continue;
            }
            // The timer is honoured here, so each settlement gets at most one arrival per check.
            if (immigrationBlocker(server, settlement, now, false).isEmpty()) {
                arrive(server, settlement, now);
            }
        }
    }

    /** Forces a newcomer at once, honouring housing and food but ignoring the waiting interval. */
    public static Optional<ImmigrationRules.Blocker> immigrateNow(MinecraftServer server, Settlement settlement) {
        long now = server.method_30002().method_8510();
        Optional<ImmigrationRules.Blocker> blocker = immigrationBlocker(server, settlement, now, true);
        // If the gate passes but the spawn fails (level not loaded, no spot found, or spawn
        // rejected), the caller sees WAITING. lastArrival is left untouched, so the attempt can
        // simply be repeated.
        if (blocker.isEmpty() && !arrive(server, settlement, now)) {
            return Optional.of(ImmigrationRules.Blocker.WAITING);
        }
        return blocker;
    }

    /** The settlement's current approval, computed from its current state. */
    public static Approval.Result approval(MinecraftServer server, Settlement settlement) {
        return Approval.compute(approvalInputs(server, settlement));
    }

    /** Why the next arrival is held, or empty when a body will be let in. Shared by the periodic tick and forced arrivals. */
    public static Optional<ImmigrationRules.Blocker> immigrationBlocker(
            MinecraftServer server, Settlement settlement, long now, boolean ignoreTimer) {
        SettlementConfig config = SettlementConfig.get();
        Approval.Inputs inputs = approvalInputs(server, settlement);

        // Budgets one more adult's daily portion, as foodDaysWithGuest requires. Example:
        // households need 12, foodPerAdultPerDay is 3 and food is 150, so need is 15 and foodDays
        // is 10.
        int need = totalNeed(settlement) + config.foodPerAdultPerDay;
        int food = storedFood(server, settlement);
        // Unknown stock gives -1, which fails any minimum of zero or more. A need of zero gives
        // Integer.MAX_VALUE, so it is never short of food.
        int foodDays = food < 0 ? -1 : (need == 0 ? Integer.MAX_VALUE : food / need);
        // On the first call the entry is seeded with now, which makes since 0.
        long since = now - lastArrival.computeIfAbsent(settlement.id(), id -> now);

        return ImmigrationRules.check(
                new ImmigrationRules.Inputs(
                        config.immigrationEnabled,
                        settlement.status() == SettlementStatus.ESTABLISHED,
                        freeBeds(settlement),
                        inputs.starving(),
                        Approval.compute(inputs).approval(),
                        foodDays,
                        since,
                        config.immigrationMinApproval,
                        config.immigrationMinFoodDays,
                        config.immigrationIntervalTicks),
                ignoreTimer);
    }

    /** Beds in the residences minus household members housed, never below zero. */
    public static int freeBeds(Settlement settlement) {
        // Total beds across residences, compared against the count of household members rather
        // than the residents list.
        int capacity = settlement.residences().stream()
                .mapToInt(r -> r.beds())
                .sum();
        int housed = settlement.households().stream()
                .mapToInt(h -> h.members().size())
                .sum();
        // Members beyond capacity floor the result at 0 instead of going negative. Example: 8 beds
        // and 10 members give 0, which blocks with NO_FREE_BEDS.
        return Math.max(0, capacity - housed);
    }

    private static Approval.Inputs approvalInputs(MinecraftServer server, Settlement settlement) {
        int starvingDays = SettlementConfig.get().starvingAfterDays;
        // Homeless is later derived as residents minus these housed members, floored at 0.
        int housed = settlement.households().stream()
                .mapToInt(h -> h.members().size())
                .sum();

        int overcrowded = 0;
        Map<UUID, Integer> beds = new HashMap<>();
        // Maps a residence building id to its bed count; if a building id repeats, the last one
        // put wins.
        settlement.residences().forEach(r -> beds.put(r.buildingId(), r.beds()));

        int hungry = 0;
        int starving = 0;
        for (HouseholdRecord household : settlement.households()) {
            // A household with no home, or whose home is not in the residence map, gets capacity
            // 0. Any household with at least one member then counts as overcrowded.
            int capacity = household.home().map(id -> beds.getOrDefault(id, 0)).orElse(0);
            if (household.members().size() > capacity) {
                overcrowded++;
            }
            // Each household counts toward at most one of hungry or starving, based on
            // starvingAfterDays.
            FoodState.Status status = household.food().status(starvingDays);
            if (status == FoodState.Status.HUNGRY) {
                hungry++;
            } else if (status == FoodState.Status.STARVING) {
                starving++;
            }
        }

        int need = totalNeed(settlement);
        int food = storedFood(server, settlement);
        // Derived like the gate's figure but with no guest portion. A value of -1 meets neither
        // the food_security test nor the no_food_reserve test in Approval, so unknown stock adds
        // no food factor.
        int foodDays = food < 0 ? -1 : (need == 0 ? Integer.MAX_VALUE : food / need);

        class_3218 level = levelOf(server, settlement);
        // The factor needs a loaded level, a market and stalls with positive nutrition; if any of
        // these is missing it is false.
        boolean marketWithFood = level != null
                && MarketStock.hasMarket(settlement)
                && MarketStock.stalls(level, settlement)
                        .map(s -> MarketStock.nutrition(s.values()) > 0)
                        .orElse(false);

        // Counts labour assignments, which Approval divides by adults; the ratio is not capped at
        // 1.
        int employed = settlement.labour().assignments().size();

        return new Approval.Inputs(
                settlement.residents().size(),
                Math.max(0, settlement.residents().size() - housed),
                settlement.households().size(),
                overcrowded,
                hungry,
                starving,
                foodDays,
                marketWithFood,
                settlement.stats().adults(),
                employed,
                settlement.quests().goodwill());
    }

    /**
     * Sum of each household's daily need as computed by HouseholdMeals.
     */
    private static int totalNeed(Settlement settlement) {
        return settlement.households().stream()
                .mapToInt(h -> HouseholdMeals.dailyNeed(settlement, h))
                .sum();
    }

    /**
     * Nutrition on hand across the warehouses, the market stalls, and every household pantry — or {@code -1} when
     * the warehouse stock is unknown.
     */
    public static int storedFood(MinecraftServer server, Settlement settlement) {
        Optional<Integer> warehouses = HouseholdMeals.storedNutrition(server, settlement);
        if (warehouses.isEmpty()) {
            return -1;
        }
        // Summed as a long so that adding stalls and pantries cannot overflow before the cap at
        // the return.
        long total = warehouses.get();

        class_3218 level = levelOf(server, settlement);
        // Stall and pantry food is counted only when the level is loaded and a market exists;
        // otherwise only warehouse food counts.
        if (level != null && MarketStock.hasMarket(settlement)) {
            total += MarketStock.stalls(level, settlement)
                    .map(s -> MarketStock.nutrition(s.values()))
                    .orElse(0);
            for (HouseholdRecord household : settlement.households()) {
                total += MarketStock.pantry(level, settlement, household)
                        .map(MarketStock::nutrition)
                        .orElse(0);
            }
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** Drops one unaffiliated villager at the edge of the settlement, walking toward the town hall. */
    private static boolean arrive(MinecraftServer server, Settlement settlement, long now) {
        class_3218 level = levelOf(server, settlement);
        if (level == null) {
            return false;
        }

        Optional<class_2338> spot = arrivalSpot(level, settlement);
        if (spot.isEmpty()) {
            return false;
        }

        class_1646 villager = class_1299.field_6077.method_5883(level, class_3730.field_16459);
        // A failed creation returns false before any state changes.
        if (villager == null) {
            return false;
        }

        class_2338 pos = spot.get();
        // Positions the villager at the block centre (+0.5 on x and z) with a random yaw.
        villager.method_5808(
                pos.method_10263() + 0.5,
                pos.method_10264(),
                pos.method_10260() + 0.5,
                level.field_9229.method_43057() * 360.0f,
                0.0f);
        villager.method_5943(level, level.method_8404(pos), class_3730.field_16459, null);
        villager.method_5614(0);
        // If the level refuses the entity, the arrival timer is not advanced, so a later check can
        // retry.
        if (!level.method_8649(villager)) {
            return false;
        }

        // Seek the hall on arrival so a new mouth finds the settlement rather than wandering away.
        villager.method_18868().method_18878(class_4140.field_18445, new class_4142(settlement.townHallPos(), 0.6f, 4));

        // The timer is stamped only here, after the spawn succeeded, which restarts the interval
        // for this settlement.
        lastArrival.put(settlement.id(), now);
        ModLog.SETTLEMENT.info("An immigrant arrived at {} ({} at {})", settlement, villager.method_5667(), pos.method_23854());

        class_2561 message = class_2561.method_43469("population.village-master.immigrant_arrived", settlement.name())
                .method_27692(class_124.field_1060);
        // Only online players who hold a role in this settlement receive the message.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (settlement.roleOf(player.method_5667()).isPresent()) {
                player.method_7353(message, false);
            }
        }
        return true;
    }

    /** A dry, clear spot on solid ground inside the claim, in a loaded chunk around the town hall. */
    private static Optional<class_2338> arrivalSpot(class_3218 level, Settlement settlement) {
        class_2338 center = settlement.townHallPos();
        // Tries up to 16 random points on a circle of radius ARRIVAL_DISTANCE; if all fail, the
        // result is empty and arrive returns false. Example: angle 0 gives x plus 24 with z
        // unchanged.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.field_9229.method_43058() * Math.PI * 2.0;
            int x = center.method_10263() + (int) Math.round(Math.cos(angle) * ARRIVAL_DISTANCE);
            int z = center.method_10260() + (int) Math.round(Math.sin(angle) * ARRIVAL_DISTANCE);
            // The chunk of the point is x >> 4 and z >> 4, so x = 100 falls in chunk 6. Points
            // whose chunk fails this test are skipped.
            if (!level.method_8393(x >> 4, z >> 4)) {
                continue;
            }

            // The spawn block comes from the surface lookup for this column, and the block below
            // it must be able to support the villager.
            class_2338 surface = level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
            class_2338 below = surface.method_10074();
            if (!settlement.territory().contains(x, z)) {
                continue;
            }
            // Four tests follow: the block below must have a solid top face, the spawn block and
            // the one above it must have empty collision, and neither the spawn block nor the
            // block below may hold fluid.
            if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) {
                continue;
            }
            if (!level.method_8320(surface).method_26220(level, surface).method_1110()) {
                continue;
            }
            if (!level.method_8320(surface.method_10084()).method_26220(level, surface.method_10084()).method_1110()) {
                continue;
            }
            if (!level.method_8316(surface).method_15769() || !level.method_8316(below).method_15769()) {
                continue;
            }
            return Optional.of(surface);
        }
        return Optional.empty();
    }

    private static class_3218 levelOf(MinecraftServer server, Settlement settlement) {
        // Resolves the settlement's dimension on the server; callers treat a null result as the
        // level not being available.
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
    }
}
