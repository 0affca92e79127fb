package mc.mental.building;

import java.util.List;

import mc.mental.settlement.Settlement;

/**
 * The settlement's food geography. The Warehouse holds food until a
 * {@link BuildingType#GRANARY} is built; from then on the Granary is the food store,
 * while materials always go to the Warehouse.
 */
public final class Storehouses {

    private Storehouses() {}

    /** A Granary is registered — food moves out of the Warehouse. */
    public static boolean hasGranary(Settlement settlement) {
        // One registered Granary is enough to move food for the whole settlement.
        return settlement.buildings().values().stream()
                .anyMatch(b -> b.type() == BuildingType.GRANARY);
    }

    /** The food store type: the Granary when one exists, the Warehouse until then. */
    public static BuildingType foodStoreType(Settlement settlement) {
        return hasGranary(settlement) ? BuildingType.GRANARY : BuildingType.WAREHOUSE;
    }

    /** Whether {@code building} is the settlement's food store right now. */
    public static boolean isFoodStore(Settlement settlement, BuildingRecord building) {
        // Once a Granary exists, a Warehouse returns false here.
        return building.type() == foodStoreType(settlement);
    }

    /** The food stores: the Granary(s), else the Warehouse(s). */
    public static List<BuildingRecord> foodStores(Settlement settlement) {
        BuildingType type = foodStoreType(settlement);
        // Can be empty when the settlement has neither store; the returned list is unmodifiable.
        return settlement.buildings().values().stream()
                .filter(b -> b.type() == type).toList();
    }

    /** The material stores: the Warehouse(s) — always, whatever else is built. */
    public static List<BuildingRecord> materialStores(Settlement settlement) {
        // Granaries are never included, even when no Warehouse exists.
        return settlement.buildings().values().stream()
                .filter(b -> b.type() == BuildingType.WAREHOUSE).toList();
    }

    /** Any store the settlement can physically put things into. */
    public static boolean hasAnyStore(Settlement settlement) {
        return settlement.buildings().values().stream().anyMatch(b ->
                b.type() == BuildingType.WAREHOUSE || b.type() == BuildingType.GRANARY);
    }

    /** The destination type for a store/withdraw request: food or material stores. */
    public static BuildingType destinationFor(Settlement settlement, boolean food) {
        // Materials go to the Warehouse whether or not a Granary is built.
        return food ? foodStoreType(settlement) : BuildingType.WAREHOUSE;
    }
}
