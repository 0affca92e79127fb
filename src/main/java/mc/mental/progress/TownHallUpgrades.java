package mc.mental.progress;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.debug.ModLog;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.storage.ContainerTransfer;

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

/** Running the Town Hall upward: the raise itself ({@link #upgrade}) is the single place a level
 * is paid for and earned - population and headcount conditions checked against the live
 * settlement, materials drawn from the warehouses, then level, scaled territory and an
 * announcement. */
public final class TownHallUpgrades {

    private static final String KEY = "progress.village-master.";

    /** Why an upgrade did or did not happen. */
    public enum Result {
        OK,
        MAX_LEVEL,
        REQUIREMENTS,
        MATERIALS,
        /** The dimension or every warehouse is unloaded at this moment - stock is not known. */
        NOT_LOADED,
        REFUSED;

        public String translationKey() {
            // Gives keys such as "progress.village-master.upgrade.not_loaded".
            return KEY + "upgrade." + name().toLowerCase(Locale.ROOT);
        }
    }

    private TownHallUpgrades() {
    }

    /** Does the village meet every condition - population, headcounts, trained soldiers? */
    public static boolean requirementsMet(final Settlement settlement, final TownHallLevel.Step step) {
        return TownHallLevel.requirements(settlement, step).stream().allMatch(TownHallLevel.Requirement::met);
    }

    /** What the warehouses hold of the step's materials, keyed exactly like
     * {@link TownHallLevel.Step#materials()} - every key present, chunks it could not see
     * counting zero. */
    public static Map<class_1792, Integer> stockOf(final MinecraftServer server, final Settlement settlement,
                                                   final TownHallLevel.Step step) {
        Map<class_1792, Integer> stock = new LinkedHashMap<>();
        class_3218 level = levelOf(server, settlement);
        // Every material is seeded with zero before counting, so an item no container holds still
        // has an entry. With no level the whole map stays at zero.
        step.materials().keySet().forEach(item -> stock.put(item, 0));
        if (level != null) {
            // Counts are summed over the containers of every loaded warehouse. Unloaded warehouses
            // add nothing.
            forEachWarehouseContainer(level, settlement, container ->
                    stock.replaceAll((item, count) -> count
                            + ContainerTransfer.count(container, stack -> stack.method_31574(item))));

        }

        return stock;
    }

    /** Pay and raise: every condition re-verified against the live settlement, the materials
     * taken from the warehouses only once everything has held, then level, territory and
     * announcement. */
    public static Result upgrade(final MinecraftServer server, final Settlement settlement) {
        Optional<TownHallLevel.Step> maybeStep = TownHallLevel.next(settlement.level());
        if (maybeStep.isEmpty()) {
            return Result.MAX_LEVEL;
        }

        TownHallLevel.Step step = maybeStep.get();
        if (!requirementsMet(settlement, step)) {
            return Result.REQUIREMENTS;
        }

        class_3218 level = levelOf(server, settlement);
        // Checked before stockOf, which would otherwise report zeros and turn an unloaded village
        // into MATERIALS.
        if (level == null || !hasLoadedWarehouse(level, settlement)) {
            return Result.NOT_LOADED;
        }

        Map<class_1792, Integer> stock = stockOf(server, settlement, step);
        // This only compares stock against the cost. Nothing is removed until the manager accepts
        // the new level.
        for (Map.Entry<class_1792, Integer> needed : step.materials().entrySet()) {
            if (stock.getOrDefault(needed.getKey(), 0) < needed.getValue()) {
                return Result.MATERIALS;
            }
        }

        SettlementManager manager = SettlementManager.get(server);
        // The level is set before anything is taken, so a refused raise costs nothing. If removal
        // later falls short because stock changed since the count, the level stays and the
        // shortfall is only logged.
        if (!manager.setLevel(settlement.id(), step.level())) {
            return Result.REFUSED;
        }

        Map<class_1792, Integer> remaining = new LinkedHashMap<>(step.materials());
        // Each container gives up at most what is still owed of each item, so the debt shrinks
        // warehouse by warehouse.
        forEachWarehouseContainer(level, settlement, container ->
                remaining.replaceAll((item, count) -> count
                        - ContainerTransfer.remove(container, stack -> stack.method_31574(item), count)));

        // Settled items are dropped, and whatever is left is the amount that could not be taken.
        remaining.values().removeIf(count -> count <= 0);
        if (!remaining.isEmpty()) {
            ModLog.SETTLEMENT.warn("{} paid for level {} but {} item(s) could not be taken from its warehouses",
                    settlement, step.level(), remaining);
        }

        // Integer arithmetic truncates. A radius of 30 reaching level 2 gives 30 * 125 / 100 = 37.
        // The radius is read before growTerritory changes it.
        int grown = settlement.territory().primary().radius()
                * (100 + TownHallLevel.territoryBonusPercent(step.level())) / 100;

        boolean territoryGrew = manager.growTerritory(settlement.id(), grown);
        ModLog.SETTLEMENT.info("{} raised its Town Hall to level {}{}", settlement, step.level(),
                territoryGrew ? " (territory now " + grown + ")" : "");

        // When growth is refused, the announcement shows the unchanged radius.
        announce(server, level, settlement, step,
                territoryGrew ? grown : settlement.territory().primary().radius());

        return Result.OK;
    }

    /** The announcement, heard by members anywhere and by anyone else close to the Town Hall. */
    private static void announce(final MinecraftServer server, final class_3218 level, final Settlement settlement,
                                 final TownHallLevel.Step step, final int radius) {
        class_2561 message = class_2561.method_43469(KEY + "upgraded",
                        settlement.name(), class_2561.method_43471(step.nameKey()), radius)
                .method_27692(class_124.field_1065);

        for (class_3222 player : server.method_3760().method_14571()) {
            boolean member = settlement.roleOf(player.method_5667()).isPresent();
            // Members hear it wherever they are. Anyone else must be in the settlement's level and
            // pass the 64.0 distance test around the Town Hall position.
            boolean nearby = player.method_51469() == level
                    && player.method_24515().method_19771(settlement.townHallPos(), 64.0);
            if (member || nearby) {
                player.method_7353(message, false);
            }
        }
    }

    private static boolean hasLoadedWarehouse(final class_3218 level, final Settlement settlement) {
        return settlement.buildings().values().stream()
                .anyMatch(building -> building.type() == BuildingType.WAREHOUSE
                        && BuildingSurvey.isLoaded(level, building.bounds()));
    }

    private static void forEachWarehouseContainer(final class_3218 level, final Settlement settlement,
                                                  final Consumer<class_1263> action) {
        // Iterates over a snapshot, so changes to the building map made during the callbacks do
        // not disturb this loop.
        for (BuildingRecord warehouse : List.copyOf(settlement.buildings().values())) {
            if (warehouse.type() != BuildingType.WAREHOUSE || !BuildingSurvey.isLoaded(level, warehouse.bounds())) {
                continue;
            }

            // Every storage block entity reported is cast to class_1263. Any other type would
            // throw ClassCastException.
            BuildingSurvey.forEachStorage(level, warehouse.bounds(),
                    blockEntity -> action.accept((class_1263) blockEntity));
        }
    }

    /** A stack of the item for the gathering UI to draw a mark from. */
    public static class_1799 icon(final class_1792 item) {
        return new class_1799(item);
    }

    private static class_3218 levelOf(final MinecraftServer server, final Settlement settlement) {
        // Null when the server has no level for the settlement's dimension. Callers treat that as
        // not loaded.
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
    }
}
