/*
 * Unit tests for Forestry's rules on which trees may be felled and where saplings may go, in a
 * small world with one settlement. Each test gets a fresh world with chunk 0,0 marked loaded, a
 * settlement centred at 8 64 8, a logging zone covering x and z 0 to 15, and a residence just past
 * it. Trees are columns of one block type set on a ground block. Their sizes come from
 * SettlementConfig, so the cases sit at its thresholds.
 */
package mc.mental.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementRegistry;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForestryTest {
    private static final class_3341 ZONE = new class_3341(0, 63, 0, 15, 72, 15);
    /** A residence just east of the zone. */
    private static final class_3341 HOUSE = new class_3341(17, 63, 0, 21, 67, 4);

    private final SettlementConfig config = SettlementConfig.get();
    private class_3218 world;
    private Settlement settlement;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        world = new MinecraftServer(dir).method_30002();
        world.setChunkLoaded(0, 0, true);
        SettlementRegistry registry = new SettlementRegistry();
        settlement = registry.found(new SettlementRegistry.FoundingRequest("Oakton", Optional.empty(),
                        class_2960.method_60656("overworld"), new class_2338(8, 64, 8), 64, 0L),
                new SettlementRegistry.Rules(8, 128), UUID::randomUUID).successValue().orElseThrow();
        registry.registerBuilding(settlement.id(), BuildingType.LOGGING_ZONE, ZONE, 0L, UUID::randomUUID);
        registry.registerBuilding(settlement.id(), BuildingType.RESIDENCE, HOUSE, 0L, UUID::randomUUID);
    }

    @Test
    void mayFellRefusesATreeWithTooFewLogs() {
        class_2338 small = new class_2338(2, 64, 2);
        class_2338 grown = new class_2338(2, 64, 8);
        // One block short of minTreeLogsToFell is refused and exactly the minimum is allowed, so
        // the minimum is inclusive.
        tree(small, config.minTreeLogsToFell - 1);
        tree(grown, config.minTreeLogsToFell);
        assertFalse(Forestry.mayFell(world, settlement, small, ZONE));
        assertTrue(Forestry.mayFell(world, settlement, grown, ZONE));
    }

    @Test
    void mayFellRefusesATreeWithinTheProtectedRadiusOfABuilding() {
        // near lies exactly protectedTreeRadius below HOUSE.method_35415() in x and is still
        // refused; clear moves one further in x and 4 along z.
        class_2338 near = new class_2338(HOUSE.method_35415() - config.protectedTreeRadius, 64, 2);
        class_2338 clear = near.method_10069(-1, 0, 4);
        tree(near, config.minTreeLogsToFell);
        tree(clear, config.minTreeLogsToFell);
        assertFalse(Forestry.mayFell(world, settlement, near, ZONE));
        assertTrue(Forestry.mayFell(world, settlement, clear, ZONE));
    }

    @Test
    void plantingSpotsKeepTheSpacingFromSaplingsAndTrees() {
        int spacing = config.saplingSpacing;
        class_3341 strip = new class_3341(0, 63, 0, 2 * spacing + 3, 66, 0);
        for (int x = 0; x <= 2 * spacing + 3; x++) {
            world.method_8501(new class_2338(x, 63, 0), class_2246.field_10219.method_9564());
        }
        // Both the block at x 0 and the one-block tree at x 2*spacing+3 need more than spacing of
        // distance, leaving only x spacing+1 and spacing+2; for a spacing of 3 the strip runs 0 to
        // 9 and the spots are 4 and 5.
        world.method_8501(new class_2338(0, 64, 0), class_2246.field_10394.method_9564());
        tree(new class_2338(2 * spacing + 3, 64, 0), 1);

        class_2338 first = new class_2338(spacing + 1, 64, 0);
        class_2338 second = new class_2338(spacing + 2, 64, 0);
        // The lowest free x comes first and refusing it yields the next; the second is offered
        // even though it touches the first, because the first is only refused, not planted.
        assertEquals(Optional.of(first), spot(strip, pos -> true));
        assertEquals(Optional.of(second), spot(strip, pos -> !pos.equals(first)));
        assertEquals(Optional.empty(), spot(strip, pos -> !pos.equals(first) && !pos.equals(second)));
    }

    private Optional<class_2338> spot(class_3341 bounds, Predicate<class_2338> free) {
        // Each call gets a fresh Forestry.PlantScan, so the three lookups don't share one.
        return Forestry.findPlantingSpot(world, settlement, bounds, new Forestry.PlantScan(), free);
    }

    private void tree(class_2338 base, int height) {
        // The block at base.method_10074() is set to the ground block before the column is stacked
        // from base upward.
        world.method_8501(base.method_10074(), class_2246.field_10219.method_9564());
        for (int y = 0; y < height; y++) {
            world.method_8501(base.method_10069(0, y, 0), class_2246.field_10431.method_9564());
        }
    }
}
