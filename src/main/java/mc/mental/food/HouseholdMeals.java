package mc.mental.food;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.Storehouses;
import mc.mental.config.SettlementConfig;
import mc.mental.debug.ModLog;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdRecord;
import mc.mental.market.MarketStock;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementStatus;
import mc.mental.simulation.AbstractState;
import mc.mental.simulation.SimulationLod;
import mc.mental.storage.ContainerTransfer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Household meals: once the day turns, every household of an established settlement eats its
 * {@link MealPlanner#need need} from the settlement's food stores (or its own market pantry),
 * and a household that goes unfed long enough is starving.
 *
 * <p>Settlements handled by the abstract simulation are skipped here. Unloaded stores pause
 * eating until they can be reached.
 */
public final class HouseholdMeals {
    private static final int CHECK_INTERVAL = 100;

    /** Days eaten in one pass at most, however long the household went without a pass. */
    private static final int MAX_CATCH_UP_DAYS = 3;

    /**
     * Day index is time / 24000; for example, time 50000 is day 2.
     */
    private static final long DAY_TICKS = 24000L;

    private HouseholdMeals() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.method_30002().method_8510() % CHECK_INTERVAL == 0) {
                tick(server);
            }
        });
    }

    private static void tick(MinecraftServer server) {
        SettlementConfig config = SettlementConfig.get();
        SettlementManager manager = SettlementManager.get(server);
        // While disabled or read-only, meal days do not advance either, and the catch-up cap
        // limits what is eaten once this resumes.
        if (!config.householdFoodEnabled || manager.isReadOnly()) {
            return;
        }

        // A copy, so manager updates made during the loop cannot change the collection being
        // iterated.
        for (Settlement settlement : List.copyOf(manager.all())) {
            class_3218 level = levelOf(server, settlement);
            if (level == null || !settlement.status().claimsTerritory()) {
                continue;
            }
            // Settlements under (or carrying state from) the abstract simulation are metered there.
            AbstractState simulation = settlement.abstractState();
            // Any leftover abstract state also skips the settlement, so it is never metered by
            // both paths.
            if (config.abstractSimulationEnabled && (SimulationLod.of(server, settlement) == SimulationLod.ABSTRACT
                    || simulation.lastSimulatedDay() >= 0 || simulation.consumedNutrition() > 0)) {
                continue;
            }

            long day = level.method_8532() / DAY_TICKS;
            // Households of a non-established settlement only have their meal day kept current, so
            // they owe nothing when it becomes established.
            boolean eats = settlement.status() == SettlementStatus.ESTABLISHED;
            Map<UUID, FoodState> updates = new LinkedHashMap<>();
            boolean market = MarketStock.hasMarket(settlement);
            // Shared stores are resolved once per settlement.
            Optional<List<class_1263>> storage = Optional.empty();
            for (HouseholdRecord household : settlement.households()) {
                FoodState food = household.food();
                // No meal day yet, a day in the future, or a settlement that does not eat:
                // just move the meal day to today.
                if (food.lastMealDay() < 0 || day < food.lastMealDay()
                        || (!eats && day != food.lastMealDay())) {
                    // Resetting without eating means a clock moved backwards never triggers a
                    // meal.
                    updates.put(household.id(), food.withLastMealDay(day));
                    continue;
                }
                if (!eats || day == food.lastMealDay()) {
                    // Already up to date for today.
                    continue;
                }
                Optional<List<class_1263>> source;
                if (market) {
                    // With a market, each household eats from its own pantry.
                    source = MarketStock.pantry(level, settlement, household);
                    if (source.isEmpty()) {
                        continue;
                    }
                } else {
                    if (storage.isEmpty()) {
                        // Loaded lazily, only once some household actually has to eat.
                        storage = loadedStorage(level, settlement);
                        if (storage.isEmpty()) {
                            // Updates collected before the break are still applied below.
                            break; // one unreachable store pauses the whole settlement
                        }
                    }
                    source = storage;
                }
                // Last meal on day 10 with today 15 gives days = 3, so the loop eats for days 13,
                // 14 and 15 only.
                long days = Math.min(MAX_CATCH_UP_DAYS, day - food.lastMealDay());
                for (long d = 0; d < days; d++) {
                    // All days draw from the same containers, so earlier days take the most
                    // nutritious food first.
                    food = eat(settlement, household, food, day - days + d + 1, source.get());
                }
                updates.put(household.id(), food);
            }
            apply(server, manager, settlement, updates);
        }
    }

    /** Feeds every household right now; returns how many households ate. */
    public static Optional<Integer> mealNow(MinecraftServer server, Settlement settlement) {
        // Read-only data records no meals.
        SettlementManager manager = SettlementManager.get(server);
        class_3218 level = levelOf(server, settlement);
        if (level == null || manager.isReadOnly()) {
            return Optional.empty();
        }
        boolean market = MarketStock.hasMarket(settlement);
        Optional<List<class_1263>> storage = loadedStorage(level, settlement);
        // Without a market there is nothing to eat from while the shared stores are unloaded.
        if (!market && storage.isEmpty()) {
            return Optional.empty();
        }
        long day = level.method_8532() / DAY_TICKS;
        Map<UUID, FoodState> updates = new LinkedHashMap<>();
        for (HouseholdRecord household : settlement.households()) {
            Optional<List<class_1263>> source = market ? MarketStock.pantry(level, settlement, household) : storage;
            if (source.isEmpty()) {
                continue;
            }
            // Eats a full day's need for today, even if the household has already eaten today.
            FoodState after = eat(settlement, household, household.food(), day, source.get());
            updates.put(household.id(), after);
        }
        apply(server, manager, settlement, updates);
        // Counts every household that had a food source, including ones that found nothing to eat.
        return Optional.of(updates.size());
    }

    /** What this household needs each day, in nutrition points. */
    public static int dailyNeed(Settlement settlement, HouseholdRecord household) {
        int adults = 0;
        int children = 0;
        for (UUID member : household.members()) {
            ResidentRecord resident = settlement.residents().get(member);
            // Members missing from the resident map add no need.
            if (resident == null) {
                continue;
            }
            if (resident.child()) {
                children++;
            } else {
                adults++;
            }
        }
        SettlementConfig config = SettlementConfig.get();
        return MealPlanner.need(adults, children, config.foodPerAdultPerDay, config.foodPerChildPerDay);
    }

    /** Stored nutrition in the food stores; empty while they are not loaded. */
    public static Optional<Integer> storedNutrition(MinecraftServer server, Settlement settlement) {
        class_3218 level = levelOf(server, settlement);
        if (level == null) {
            return Optional.empty();
        }
        return loadedStorage(level, settlement).map(containers -> {
            long total = 0;
            for (class_1263 container : containers) {
                for (int slot = 0; slot < container.method_5439(); slot++) {
                    class_1799 stack = container.method_5438(slot);
                    // Summed as a long and capped at Integer.MAX_VALUE, so large stores cannot
                    // overflow the int total.
                    total += (long) FoodValues.nutrition(stack) * stack.method_7947();
                }
            }
            return (int) Math.min(Integer.MAX_VALUE, total);
        });
    }

    /** Members of households that are STARVING right now. */
    public static Set<UUID> starvingResidents(Settlement settlement) {
        Set<UUID> starving = new HashSet<>();
        int days = SettlementConfig.get().starvingAfterDays;
        for (HouseholdRecord household : settlement.households()) {
            if (household.food().status(days) == FoodState.Status.STARVING) {
                starving.addAll(household.members());
            }
        }
        return starving;
    }

    /**
     * Takes up to {@code nutrition} points out of a loaded settlement's stores, most nutritious
     * first, through the same consumption path as meals.
     *
     * @return the nutrition taken; 0 when the stores are not loaded
     */
    public static int takeNutrition(class_3218 level, Settlement settlement, int nutrition) {
        // A request of zero or less takes nothing and never touches the stores.
        if (nutrition <= 0) {
            return 0;
        }
        return loadedStorage(level, settlement)
                .map(storage -> consume(storage, nutrition))
                .orElse(0);
    }

    /** One day's eating for a household drawn from the given containers. */
    private static FoodState eat(Settlement settlement, HouseholdRecord household, FoodState before, long day,
                                 List<class_1263> storage) {
        int need = dailyNeed(settlement, household);
        // This can exceed need, because only whole items are taken: with only 4-point items, a
        // need of 5 takes two items for 8.
        int eaten = consume(storage, need);
        FoodState after = before.afterMeal(day, need, eaten);
        ModLog.SETTLEMENT.debug("{} household {} ate {}/{} nutrition on day {} ({} unfed day(s))",
                settlement.shortId(), household.id().toString().substring(0, 8), eaten, need, day,
                after.unfedDays());
        return after;
    }

    /** Withdraws the items {@link MealPlanner#plan} picks; returns the nutrition removed. */
    private static int consume(List<class_1263> storage, int need) {
        // Collect first: items straddle containers, and the plan reasons about totals, not stacks.
        Map<class_1792, Integer> counts = new HashMap<>();
        // One value per item is enough, because altered stacks score 0 and so nutrition depends
        // only on the item.
        Map<class_1792, Integer> values = new HashMap<>();
        for (class_1263 container : storage) {
            for (int slot = 0; slot < container.method_5439(); slot++) {
                class_1799 stack = container.method_5438(slot);
                int nutrition = FoodValues.nutrition(stack);
                if (nutrition > 0) {
                    // Counts are summed across all slots and containers.
                    counts.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
                    values.put(stack.method_7909(), nutrition);
                }
            }
        }
        List<MealPlanner.Available> available = new ArrayList<>();
        counts.forEach((key, count) -> available.add(
                new MealPlanner.Available(key, values.get(key), count)));

        int eaten = 0;
        for (MealPlanner.Take take : MealPlanner.plan(need, available)) {
            class_1792 item = (class_1792) take.key();
            int removed = 0;
            for (class_1263 container : storage) {
                // The nutrition filter keeps altered stacks of the same item from being taken.
                removed += ContainerTransfer.remove(container,
                        candidate -> candidate.method_31574(item) && FoodValues.nutrition(candidate) > 0,
                        take.count() - removed);
                if (removed >= take.count()) {
                    break;
                }
            }
            // Only what was actually removed counts, which can fall short of the plan.
            eaten += removed * values.get(item);
        }
        return eaten;
    }

    private static void apply(MinecraftServer server, SettlementManager manager, Settlement settlement,
                              Map<UUID, FoodState> updates) {
        if (updates.isEmpty()) {
            return;
        }
        int starvingDays = SettlementConfig.get().starvingAfterDays;
        for (HouseholdRecord household : settlement.households()) {
            FoodState after = updates.get(household.id());
            // Notifies only on the change into STARVING, compared with the stored state, so
            // repeated passes do not resend the message.
            if (after != null && after.status(starvingDays) == FoodState.Status.STARVING
                    && household.food().status(starvingDays) != FoodState.Status.STARVING) {
                ModLog.SETTLEMENT.info("{} household {} is starving", settlement,
                        household.id().toString().substring(0, 8));
                // Without a granary, the message says so.
                String key = Storehouses.hasGranary(settlement)
                        ? "household.village-master.food.starving_message"
                        : "household.village-master.food.starving_message_no_granary";
                notifyMembers(server, settlement,
                        class_2561.method_43469(key,
                                class_2561.method_43471(household.surnameKey()), settlement.name())
                                .method_27692(class_124.field_1061));
            }
        }
        manager.updateHouseholdFood(settlement.id(), updates);
    }

    private static void notifyMembers(MinecraftServer server, Settlement settlement, class_2561 message) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // Only online players holding a role in the settlement are told.
            if (settlement.roleOf(player.method_5667()).isPresent()) {
                player.method_7353(message, false);
            }
        }
    }

    /** Every food-store container, or empty if any food store's bounds are unloaded. */
    private static Optional<List<class_1263>> loadedStorage(class_3218 level, Settlement settlement) {
        List<class_1263> containers = new ArrayList<>();
        for (BuildingRecord building : Storehouses.foodStores(settlement)) {
            // All or nothing, so meals never draw from only part of the stores.
            if (!BuildingSurvey.isLoaded(level, building.bounds())) {
                return Optional.empty();
            }
            BuildingSurvey.forEachStorage(level, building.bounds(), be -> containers.add((class_1263) be));
        }
        return Optional.of(containers);
    }

    private static class_3218 levelOf(MinecraftServer server, Settlement settlement) {
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
    }
}
