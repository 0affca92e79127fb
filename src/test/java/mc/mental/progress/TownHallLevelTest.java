/*
 * Tests TownHallLevel and TownHallUpgrades against a real SettlementRegistry: a town founded at
 * the origin is filled with residents, buildings and soldier training, and each level step's
 * requirement list is compared entry by entry. A Requirement holds a translation key, the amount
 * needed and the amount the town has now, and the tests expect requirementsMet to stay false while
 * any amount falls short. JUnit builds a fresh instance for each test, so residents and buildings
 * never carry over.
 */
package mc.mental.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingType;
import mc.mental.progress.TownHallLevel.Requirement;
import mc.mental.progress.TownHallLevel.Step;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementRegistry;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

class TownHallLevelTest {
    private static final String KEY = "progress.village-master.requirement.";

    private final SettlementRegistry registry = new SettlementRegistry();
    /**
     * orElseThrow fails setup unless founding succeeds; the town centre is at (0, 64, 0), clear of
     * the buildings that start at x = 10.
     */
    private final Settlement town = registry.found(new SettlementRegistry.FoundingRequest("Oakton", Optional.empty(),
                    class_2960.method_60656("overworld"), new class_2338(0, 64, 0), 100, 0L),
            new SettlementRegistry.Rules(8, 200), UUID::randomUUID).successValue().orElseThrow();
    /**
     * Grows by 10 per building while each box is 5 wide, so boxes never overlap: the first spans x
     * 10..14, the next 20..24.
     */
    private int nextX = 10;

    private void build(BuildingType type, int count) {
        for (int i = 0; i < count; i++, nextX += 10) {
            registry.registerBuilding(town.id(), type, new class_3341(nextX, 64, 0, nextX + 4, 68, 4), 0L,
                    UUID::randomUUID).successValue().orElseThrow();
        }
    }

    private void settle(int count) {
        for (int i = 0; i < count; i++) {
            // Ids are UUID(7, i), the same ids the training calls use, and the fourth argument
            // alternates, set for even i.
            registry.upsertResident(town.id(), new ResidentRecord(new UUID(7, i), ResidentRecord.NO_PROFESSION, 1,
                    i % 2 == 0, Optional.empty(), Optional.empty(), new class_2338(0, 64, 0), 0L));
        }
    }

    @Test
    void levelsRiseOneAtATimeToThreeAndSoldiersComeAtTwo() {
        assertEquals(2, TownHallLevel.next(1).orElseThrow().level());
        assertEquals(3, TownHallLevel.next(2).orElseThrow().level());
        assertEquals(Optional.empty(), TownHallLevel.next(3));
        assertFalse(TownHallLevel.hasMilitary(town));
        // Military is absent at the founding level and appears from level 2.
        registry.setLevel(town.id(), 2);
        assertTrue(TownHallLevel.hasMilitary(town));
    }

    @Test
    void levelTwoAsksPopulationResidencesAndAWarehouse() {
        Step step = TownHallLevel.next(1).orElseThrow();
        // Before anyone settles or builds, every current amount is 0.
        assertEquals(List.of(new Requirement(KEY + "population", 6, 0), new Requirement(KEY + "residences", 2, 0),
                new Requirement(KEY + "warehouses", 1, 0)), TownHallLevel.requirements(town, step));
        settle(6); // children count too
        build(BuildingType.RESIDENCE, 2);
        // Population and residences are met, so the missing warehouse alone keeps the step unmet.
        assertFalse(TownHallUpgrades.requirementsMet(town, step));
        build(BuildingType.WAREHOUSE, 1);
        assertTrue(TownHallUpgrades.requirementsMet(town, step));
    }

    @Test
    void levelThreeAlsoAsksAMarketAndFullyTrainedSoldiers() {
        Step step = TownHallLevel.next(2).orElseThrow();
        settle(14);
        build(BuildingType.RESIDENCE, 5);
        build(BuildingType.WAREHOUSE, 2);
        build(BuildingType.MARKET, 1);
        // 100, 100 and 99 leave two of the three fully trained, which is the trained entry of 3
        // needed, 2 present.
        registry.updateMilitary(town.id(), m -> m.withTraining(new UUID(7, 0), 100)
                .withTraining(new UUID(7, 1), 100).withTraining(new UUID(7, 2), 99));
        assertEquals(List.of(new Requirement(KEY + "population", 14, 14), new Requirement(KEY + "residences", 5, 5),
                new Requirement(KEY + "warehouses", 2, 2), new Requirement(KEY + "markets", 1, 1),
                new Requirement(KEY + "trained", 3, 2)), TownHallLevel.requirements(town, step));
        assertFalse(TownHallUpgrades.requirementsMet(town, step));
        // Adding 1 lifts the third soldier from 99 to 100, so the test relies on withTraining
        // adding to the existing value rather than replacing it.
        registry.updateMilitary(town.id(), m -> m.withTraining(new UUID(7, 2), 1));
        assertTrue(TownHallUpgrades.requirementsMet(town, step));
    }
}
