/*
 * Advances established settlements through unvisited days and later settles the resulting ledger
 * against real containers. Whenever the game time is a multiple of CHECK_INTERVAL, each settlement
 * takes one of three paths. While its LOD is ABSTRACT, days are simulated into its AbstractState.
 * Once it is physical again with an idle ledger, only a food snapshot is written. Otherwise
 * reconcile inserts the owed production, removes the nutrition eaten in the abstract days and
 * writes off any shortfall. Every change goes through SettlementManager.updateSimulation, and
 * reports live in memory until the server stops.
 */
package mc.mental.simulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.building.Storehouses;
import mc.mental.config.SettlementConfig;
import mc.mental.debug.ModLog;
import mc.mental.food.FoodValues;
import mc.mental.food.HouseholdMeals;
import mc.mental.food.MealPlanner;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.JobType;
import mc.mental.market.MarketStock;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementStatus;
import mc.mental.storage.ContainerTransfer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Arbeitet das abstrakte Settlement auf, alle 200 Ticks für jedes etablierte Settlement.
 *
 * In {@link SimulationLod#ABSTRACT} werden Tage simuliert: Felder erzeugen Weizen, sofern es
 * einen Farmer und ein Lager gibt, und jeder Haushalt isst seinen Tagesbedarf. Ist das
 * Settlement wieder geladen, wird abgestimmt:
 *
 * * Produktion wird in Kornkammer- bzw. Lagercontainer eingefügt; was keinen Platz findet,
 *   bleibt geschuldet.
 * * Abstrakt Gegessenes wird physisch entnommen; was nicht mehr vorhanden ist, wird
 *   abgeschrieben.
 * * Ist ein beteiligtes Gebäude nicht geladen, wird die Abstimmung verschoben.
 */
public final class AbstractSimulation {

    /**
     * The tick handler tests the game time modulo this, so a run happens only on exact multiples:
     * at time 400 it runs, at 401 it does not.
     */
    private static final int CHECK_INTERVAL = 200;
    /**
     * simulate receives the level time divided by this, so a time of 50,000 becomes day 2.
     */
    private static final long DAY_TICKS = 24_000L;
    /** Höchstens nachgeholte Tage pro Zyklus. */
    private static final int MAX_DAYS_PER_STEP = 30;

    private AbstractSimulation() {
    }

    /**
     * Bericht der letzten Abstimmung eines Settlements; wird nur bis zum Serverstopp gehalten.
     */
    public record Report(
            Map<class_2960, Integer> inserted,
            Map<class_2960, Integer> notPlaced,
            int removedNutrition,
            int writtenOff,
            int days
    ) {
    }

    /**
     * Keyed by settlement id and overwritten by each successful reconcile. It is never written to
     * disk and is emptied by the SERVER_STOPPED handler.
     */
    private static final Map<UUID, Report> lastReports = new HashMap<>();

    /**
     * Meant to be called once; each extra call would register another tick handler and run every
     * cycle again.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.method_30002().method_8510() % CHECK_INTERVAL == 0) {
                tick(server);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // The LOD cache is cleared together with the reports so a new server session starts
            // with no stale values.
            lastReports.clear();
            SimulationLod.clear();
        });
    }

    /** Letzter Abstimmungsbericht eines Settlements, falls seit dem Start einer erzeugt wurde. */
    public static Optional<Report> lastReport(UUID settlement) {
        // Empty until reconcile has completed for this settlement in the current session.
        return Optional.ofNullable(lastReports.get(settlement));
    }

    private static void tick(MinecraftServer server) {
        SettlementManager manager = SettlementManager.get(server);
        SettlementConfig config = SettlementConfig.get();
        // When the manager is read-only or the feature is off, the ledger is left exactly as it
        // is.
        if (manager.isReadOnly() || !config.abstractSimulationEnabled) {
            return;
        }
        // Iterates a copy, so updates made through the manager during the loop cannot disturb the
        // iteration.
        for (Settlement settlement : List.copyOf(manager.all())) {
            class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
            // Settlements in any status other than ESTABLISHED neither accumulate days nor
            // reconcile, and neither do settlements in an unloaded dimension.
            if (level == null || settlement.status() != SettlementStatus.ESTABLISHED) {
                continue;
            }
            // The snapshot branch needs nothing pending and no running day clock; any other
            // non-abstract case falls through to reconcile.
            if (SimulationLod.of(server, settlement) == SimulationLod.ABSTRACT) {
                simulate(manager, settlement, level.method_8532() / DAY_TICKS);
            } else if (!settlement.abstractState().hasPending()
                    && settlement.abstractState().lastSimulatedDay() < 0) {
                // physische Phase: Bestand mitschreiben
                snapshot(server, manager, settlement, level);
            } else {
                // Also reached with an empty ledger whose clock is still set from an abstract
                // phase; settled resets the clock to -1, so the next cycle snapshots instead.
                reconcile(server, manager, settlement, level);
            }
        }
    }

    /**
     * Simuliert die seit dem letzten Mal vergangenen Spieltage, höchstens
     * {@link #MAX_DAYS_PER_STEP}. Beim ersten Kontakt oder einer zurückgesprungenen Uhr wird
     * nur die Uhr gesetzt.
     */
    static void simulate(SettlementManager manager, Settlement settlement, long day) {
        AbstractState state = settlement.abstractState();
        // A clock of -1 (first contact) or a day earlier than the stored one only resets the clock
        // and credits no days. For example, stored day 10 with current day 7 becomes day 7 with
        // zero added days.
        if (state.lastSimulatedDay() < 0 || day < state.lastSimulatedDay()) {
            manager.updateSimulation(settlement.id(), state.withDay(day, 0), Map.of());
            return;
        }
        // The catch-up is capped per cycle: stored day 10 and current day 50 give 30 days now, the
        // clock moves to 40 and the rest follows next cycle.
        long days = Math.min(MAX_DAYS_PER_STEP, day - state.lastSimulatedDay());
        if (days <= 0) {
            return;
        }
        SettlementConfig config = SettlementConfig.get();
        // Only wheat has a nutrition value here, so availableNutrition counts any other owed item
        // as zero.
        Map<class_2960, Integer> values = Map.of(
                class_7923.field_41178.method_10221(class_1802.field_8861), config.grainNutrition);
        boolean farmer = !settlement.labour().workersOf(JobType.FARMER).isEmpty();
        boolean storage = Storehouses.hasAnyStore(settlement);
        // Tageskornertrag: Feldfläche mal Ertrag je Zelle, nur mit Farmer und Lager.
        int wheatPerDay = 0;
        // Without a FARMER worker or any store, wheatPerDay stays 0 but households still eat from
        // the snapshot and the ledger.
        if (farmer && storage) {
            for (BuildingRecord field : settlement.buildings().values()) {
                if (field.type() == BuildingType.FIELD) {
                    // The flooring happens per field, so fractions from several small fields do
                    // not add up. For example, extents 4 and 5 at 0.25 per cell give 5 wheat a
                    // day.
                    wheatPerDay += (int) Math.floor(field.bounds().method_35414()
                            * field.bounds().method_14663() * config.abstractWheatPerCellPerDay);
                }
            }
        }

        // Starts from each household's current food state so that afterMeal can chain across all
        // simulated days before one write at the end.
        Map<UUID, FoodState> food = new LinkedHashMap<>();
        settlement.households().forEach(h -> food.put(h.id(), h.food()));
        for (long d = 1; d <= days; d++) {
            long simulatedDay = state.lastSimulatedDay() + d;
            // Produktion, gedeckelt durch die höchstens geschuldete Menge.
            class_2960 wheat = class_7923.field_41178.method_10221(class_1802.field_8861);
            int owed = state.produced().getOrDefault(wheat, 0);
            // Keeps the owed amount at or below abstractMaxOwedItems. With 190 owed, a maximum of
            // 200 and 25 wheat a day, only 10 is added. At or above the cap the result is 0, which
            // withProduced ignores.
            state = state.withProduced(wheat, Math.max(0, Math.min(
                    wheatPerDay, config.abstractMaxOwedItems - owed)));
            // Verbrauch: Tagesbedarf je Haushalt, gedeckelt durch die verfügbare Nahrung.
            for (HouseholdRecord household : settlement.households()) {
                int need = HouseholdMeals.dailyNeed(settlement, household);
                // Households earlier in the list eat first when food runs short. With 5 available,
                // a household needing 8 eats 5 and the next one eats 0.
                int eaten = Math.min(need, state.availableNutrition(values));
                state = state.withConsumed(eaten);
                food.put(household.id(), food.get(household.id()).afterMeal(simulatedDay, need, eaten));
            }
        }
        // Advances the clock by the days actually simulated and adds them to the day counter shown
        // in the report.
        state = state.withDay(state.lastSimulatedDay() + days, (int) days);
        ModLog.SETTLEMENT.debug("{} simulated {} abstract day(s): produced {}, eaten {} nutrition in total",
                settlement.shortId(), days, state.produced(), state.consumedNutrition());
        manager.updateSimulation(settlement.id(), state, food);
    }

    /**
     * Physische Phase: hält die gespeicherte Nahrung als Schnappschuss fest, solange nichts
     * Abstraktes offen ist.
     */
    private static void snapshot(MinecraftServer server, SettlementManager manager, Settlement settlement,
                                 class_3218 level) {
        // If any food container is unloaded, nothing is recorded this cycle.
        physicalFood(level, settlement).ifPresent(containers -> {
            int nutrition = MarketStock.nutrition(containers);
            // Writes only when the value has changed, which avoids an update every cycle.
            if (nutrition != settlement.abstractState().foodSnapshot()) {
                manager.updateSimulation(settlement.id(),
                        settlement.abstractState().withSnapshot(nutrition), Map.of());
            }
        });
    }

    /**
     * Gleicht die offene abstrakte Bilanz mit den physischen Speichern ab: fügt die
     * Produktion ein, entnimmt die abstrakt gegessene Nahrung und schreibt einen Bericht.
     * Geschieht nichts, solange ein beteiligtes Gebäude nicht geladen ist.
     */
    static void reconcile(MinecraftServer server, SettlementManager manager, Settlement settlement,
                          class_3218 level) {
        // Production and consumption are settled together, so all three container sets must be
        // loaded; otherwise the ledger stays as it is and is retried next cycle.
        Optional<List<class_1263>> warehouses = containersOf(level, settlement,
                Storehouses.materialStores(settlement));
        Optional<List<class_1263>> granaries = containersOf(level, settlement,
                Storehouses.foodStores(settlement));
        Optional<List<class_1263>> allFood = physicalFood(level, settlement);
        if (warehouses.isEmpty() || granaries.isEmpty() || allFood.isEmpty()) {
            return;
        }
        AbstractState state = settlement.abstractState();
        Map<class_2960, Integer> inserted = new LinkedHashMap<>();
        Map<class_2960, Integer> notPlaced = new LinkedHashMap<>();
        for (var entry : state.produced().entrySet()) {
            // An unknown id stays in notPlaced and therefore remains owed after settling.
            var item = class_7923.field_41178.method_17966(entry.getKey());
            if (item.isEmpty()) {
                ModLog.SETTLEMENT.warn("{} abstract production of unknown item {} x{} kept in the ledger",
                        settlement, entry.getKey(), entry.getValue());
                notPlaced.put(entry.getKey(), entry.getValue());
                continue;
            }
            int left = entry.getValue();
            // Food goes to granaries and everything else to warehouses. With no granary buildings
            // the list is empty, so food production all ends up in notPlaced.
            List<class_1263> destination = FoodValues.isFood(new class_1799(item.get()))
                    ? granaries.get() : warehouses.get();
            for (class_1263 container : destination) {
                // Inserts in batches of at most one stack. With 100 left and a stack size of 64,
                // the first batch leaves 36; if the next batch of 36 returns 10, left becomes 10
                // and the loop moves to the next container.
                while (left > 0) {
                    int batch = Math.min(left, item.get().method_7882());
                    class_1799 rest = ContainerTransfer.insert(container, new class_1799(item.get(), batch));
                    left -= batch - rest.method_7947();
                    if (!rest.method_7960()) {
                        break; // dieser Container ist voll, der nächste an der Reihe
                    }
                }
            }
            if (entry.getValue() - left > 0) {
                inserted.put(entry.getKey(), entry.getValue() - left);
            }
            if (left > 0) {
                // kein Platz mehr: der Rest bleibt geschuldet
                notPlaced.put(entry.getKey(), left);
            }
        }
        // The nutrition eaten abstractly since the last reconcile.
        int debt = state.consumedNutrition();
        int removed = 0;
        if (debt > 0) {
            // Totals each item's count over all food containers; the per-item value is taken from
            // the last counted stack of that item.
            Map<class_1792, Integer> counts = new HashMap<>();
            Map<class_1792, Integer> nutrition = new HashMap<>();
            for (class_1263 container : allFood.get()) {
                for (int slot = 0; slot < container.method_5439(); slot++) {
                    class_1799 stack = container.method_5438(slot);
                    int value = FoodValues.nutrition(stack);
                    if (value > 0) {
                        counts.merge(stack.method_7909(), stack.method_7947(), Integer::sum);
                        nutrition.put(stack.method_7909(), value);
                    }
                }
            }
            List<MealPlanner.Available> available = new ArrayList<>();
            counts.forEach((item, count) -> available.add(
                    new MealPlanner.Available(item, nutrition.get(item), count)));
            // MealPlanner chooses which items and counts should cover the debt. Each take is
            // pulled across containers until its count is met or the containers run out.
            for (MealPlanner.Take take : MealPlanner.plan(debt, available)) {
                class_1792 item = (class_1792) take.key();
                int taken = 0;
                for (class_1263 container : allFood.get()) {
                    taken += ContainerTransfer.remove(container,
                            s -> s.method_31574(item) && FoodValues.nutrition(s) > 0, take.count() - taken);
                    if (taken >= take.count()) {
                        break;
                    }
                }
                // Counts only what was actually removed, so a take that falls short adds less than
                // it planned.
                removed += taken * nutrition.get(item);
            }
        }
        // Abstrakt Gegessenes, das physisch nicht mehr vorhanden ist, wird abgeschrieben.
        int writtenOff = Math.max(0, debt - removed);
        if (writtenOff > 0) {
            ModLog.SETTLEMENT.warn("{} abstract meals ate {} nutrition more than is physically stored; "
                            + "written off", settlement, writtenOff);
        }
        // Uses the day count from before settling, since settled may reset it to 0.
        Report report = new Report(Map.copyOf(inserted), Map.copyOf(notPlaced), removed, writtenOff,
                state.simulatedDays());
        lastReports.put(settlement.id(), report);
        // Nicht Platziertes bleibt geschuldet; der neue Schnappschuss hält den physischen Bestand fest.
        AbstractState settled = state.settled(notPlaced).withSnapshot(MarketStock.nutrition(allFood.get()));
        manager.updateSimulation(settlement.id(), settled, Map.of());
        ModLog.SETTLEMENT.info("{} reconciled {} abstract day(s): inserted {}, not placed {}, "
                + "removed {} nutrition, written off {}",
                settlement, state.simulatedDays(), inserted, notPlaced, removed, writtenOff);
    }

    /**
     * Warum eine Abstimmung gerade nicht stattfinden kann, für die Statusanzeige; empty,
     * wenn nichts fehlt.
     */
    public static Optional<String> waitingFor(MinecraftServer server, Settlement settlement) {
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level == null) {
            return Optional.of("dimension not loaded");
        }
        if (SimulationLod.of(server, settlement) == SimulationLod.ABSTRACT) {
            return Optional.of("Town Hall chunk not loaded");
        }
        for (BuildingRecord building : settlement.buildings().values()) {
            // Because && binds tighter than ||, markets and household homes count only when the
            // settlement has a market, while warehouses and granaries always count.
            boolean involved = building.type() == BuildingType.WAREHOUSE || building.type() == BuildingType.GRANARY
                    || MarketStock.hasMarket(settlement) && (building.type() == BuildingType.MARKET
                    || settlement.households().stream()
                            .anyMatch(h -> h.home().filter(building.id()::equals).isPresent()));
            // Reports only the first unloaded building found, in the iteration order of the
            // buildings map.
            if (involved && !BuildingSurvey.isLoaded(level, building.bounds())) {
                // Names the building by its type's serialized name, the first eight characters of
                // its id and a position taken from its bounds.
                return Optional.of(building.type().method_15434() + " "
                        + building.id().toString().substring(0, 8)
                        + " at " + building.bounds().method_22874().method_23854() + " not loaded");
            }
        }
        return Optional.empty();
    }

    /** Alle Container der Gebäude, oder empty solange ein Gebäude nicht vollständig geladen ist. */
    private static Optional<List<class_1263>> containersOf(class_3218 level, Settlement settlement,
                                                           List<BuildingRecord> buildings) {
        // All-or-nothing: one unloaded building empties the whole result, so no caller works from
        // a partial container list. An empty building list yields a present, empty list.
        List<class_1263> containers = new ArrayList<>();
        for (BuildingRecord building : buildings) {
            if (!BuildingSurvey.isLoaded(level, building.bounds())) {
                return Optional.empty();
            }
            // Each storage block entity found is used directly as a container.
            BuildingSurvey.forEachStorage(level, building.bounds(), be -> containers.add((class_1263) be));
        }
        return Optional.of(containers);
    }

    /**
     * Alle Nahrungscontainer des Settlements: Kornkammern und, mit Markt, Stände und
     * Vorräte der Haushalte. Empty, solange einer davon nicht geladen ist – dann wird lieber
     * nicht abgestimmt als falsch.
     */
    private static Optional<List<class_1263>> physicalFood(class_3218 level, Settlement settlement) {
        // Follows the same all-or-nothing rule as containersOf, extended to market stalls and
        // every household pantry.
        Optional<List<class_1263>> stores = containersOf(level, settlement, Storehouses.foodStores(settlement));
        if (stores.isEmpty()) {
            return Optional.empty();
        }
        List<class_1263> containers = new ArrayList<>(stores.get());
        // Without a market, only the food-store containers count as physical food.
        if (MarketStock.hasMarket(settlement)) {
            Optional<Map<class_2338, class_1263>> stalls = MarketStock.stalls(level, settlement);
            if (stalls.isEmpty()) {
                return Optional.empty();
            }
            containers.addAll(stalls.get().values());
            for (HouseholdRecord household : settlement.households()) {
                Optional<List<class_1263>> pantry = MarketStock.pantry(level, settlement, household);
                // A single unloaded pantry makes the whole result empty, which blocks both
                // snapshot and reconcile.
                if (pantry.isEmpty()) {
                    return Optional.empty();
                }
                containers.addAll(pantry.get());
            }
        }
        return Optional.of(containers);
    }
}
