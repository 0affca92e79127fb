/*
 * Tests founding a settlement with the town hall charter, the border toast, and landmark and
 * resident discovery, all from console commands in a game relaunched into a new temporary
 * directory before every test. Client-side placement state is read through ClientPlacement, and
 * server-side results through SettlementManager and the settlement lookup. Other results come from
 * the text output of hud, inv and the action bar.
 */
package mc.mental.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.stream.Collectors;

import mc.mental.Play;
import mc.mental.block.ModBlocks;
import mc.mental.client.placement.ClientPlacement;
import mc.mental.construction.ConstructionStatus;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.village.LandmarkRecord;

import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Founding with the charter, the territory's border and what the settlement discovers in it, from the console. */
class FoundingTest extends Play {
    @TempDir
    Path gameDir;

    @BeforeEach
    void start() {
        launch(gameDir);
    }

    private static List<String> issues() {
        // The translation keys of the issues the client currently displays, in display order.
        return ClientPlacement.displayedIssues().stream().map(PlacementIssue::translationKey).toList();
    }

    @Test
    void theCharterFoundsASettlementWhereTheGhostStands() {
        run("summon minecraft:villager 6 65 6 farmer", "give village-master:town_hall_charter", "use");
        assertTrue(run("hud").contains("Placing: Town Hall\n  Look at the ground to place."));

        // While placing, the use key belongs to the placement: no trading with the villager under the crosshair.
        run("look villager 1");
        // Presses the use key and handles it directly, bypassing run, so the check right after
        // sees what this one key press did.
        console.game().client().field_1690.field_1904.press();
        console.game().client().handleUseKey();
        assertNull(console.game().client().field_1755);

        // The three keys are pressed while looking at 3 64 0; the later check on rotation, mirror
        // and anchor height depends on them.
        String hud = run("look 3 64 0", "tick 5", "key R", "key M", "key PAGE_UP", "hud");
        assertTrue(hud.contains("Height +1"), hud);
        // Keys tick only the client: validations sent meanwhile are rate-limited away and retried after 20 ticks.
        hud = run("key PAGE_DOWN", "tick 25", "hud");
        assertTrue(hud.contains("Ready to place"), hud);
        // The assertion message says the 24 vertices are the ghost and the territory ring.
        assertTrue(hud.contains("world overlays: debug_quads 24 vertices, lines"), "the ghost and the territory ring");
        TownHallPlacement placement = ClientPlacement.currentPlacement();
        // Rotation, mirror and anchor height are compared as one list, so a failure shows all
        // three at once.
        assertEquals(List.of(class_2470.field_11463, class_2415.field_11301, 65),
                List.of(placement.rotation(), placement.mirror(), placement.anchor().method_10264()));

        // "1 villagers" matches the single farmer summoned at the start.
        assertTrue(run("use").contains("[action bar] Player's Settlement has been founded, taking in a village of 1 villagers"));
        Settlement settlement = settlement("Player's Settlement").orElseThrow();
        assertEquals(placement.anchor(), settlement.townHallPos());
        assertTrue(console.game().world().method_8320(placement.anchor()).method_27852(ModBlocks.FOUNDATION_CORE));
        assertEquals(ConstructionStatus.WAITING_FOR_MATERIALS, settlement.townHallProject().orElseThrow().status());
        assertEquals(1, settlement.residents().size());
        assertFalse(ClientPlacement.isActive());
        assertFalse(run("inv").contains("town_hall_charter"), "used up in survival");
    }

    @Test
    void aBadSpotIsReportedAndNotFounded() {
        // Oakton is founded at x 250 first, so its territory overlaps the ghost near the origin.
        run("tp 250 65 0", "/settlement found \"Oakton\"", "tp 0.5 65 0.5", "give village-master:town_hall_charter", "use",
                "look 3 64 0", "tick 5");
        class_2338 anchor = ClientPlacement.currentPlacement().anchor();
        // Stone three blocks off the anchor in x and z obstructs the ghost; the 20 ticks let
        // validation run again.
        run("setblock " + (anchor.method_10263() + 3) + " 65 " + (anchor.method_10260() + 3) + " minecraft:stone", "tick 20");
        assertTrue(issues().containsAll(List.of("settlement.village-master.error.territory_overlap",
                "placement.village-master.issue.obstructed")), issues().toString());
        // The use press while the spot is invalid founds nothing and only shows the reason on the
        // hud.
        String hud = run("use", "tick 2", "hud");
        assertTrue(hud.contains("Cannot place here: "), hud);

        // Walked away from the ghost: too far.
        run("tp ~ 130 ~", "tick 25");
        // Here too_far must be the first issue displayed.
        assertEquals("placement.village-master.issue.too_far", issues().getFirst());
        assertTrue(run("key BACKSPACE").contains("[action bar] Placement cancelled."));
        assertTrue(run("use", "key ESCAPE").contains("[action bar] Placement cancelled."));
        assertFalse(ClientPlacement.isActive());
        // Only Oakton exists, so neither use press founded anything.
        assertEquals(1, SettlementManager.get(console.game().server()).all().size());
        // The charter is still in the inventory, since nothing was founded.
        assertTrue(run("inv").contains("1 village-master:town_hall_charter"));
    }

    @Test
    void crossingTheBorderShowsAToast() {
        // Swaps the static clock for one that reads now[0], so the test moves time forward by
        // hand; finally puts the saved clock back for other tests.
        LongSupplier clock = class_156.measuringTimeMs;
        long[] now = {0};
        class_156.measuringTimeMs = () -> now[0];
        try {
            run("/settlement found \"Oakton\"", "tick 10", "tp 300 65 0", "tick 10");
            // A second passes before the hud is read, so the toast is checked after that much
            // clock time.
            now[0] += 1000;
            assertTrue(run("hud").contains("Leaving Oakton\n  The wilds"));
            run("tp 0 65 0", "tick 10");
            now[0] += 1000;
            assertTrue(run("hud").contains("Entering Oakton\n  A Hamlet - 0 residents"));
        } finally {
            class_156.measuringTimeMs = clock;
        }
    }

    @Test
    void villagersAndVillageBlocksInTheTerritoryAreDiscovered() {
        // The bell is there before the settlement: found when its chunk loads again.
        run("setblock 20 65 20 minecraft:bell", "/settlement found \"Oakton\"", "summon minecraft:villager 8 65 8 farmer",
                "tp 300 65 0", "tp 0 65 0");
        run("setblock 22 65 20 minecraft:composter", "setblock 24 65 20 minecraft:red_bed[part=head]");
        // All three blocks stand at z 20, so their x alone tells them apart in the map.
        assertEquals(Map.of(20, LandmarkRecord.Type.BELL, 22, LandmarkRecord.Type.JOB_SITE, 24, LandmarkRecord.Type.BED),
                landmarks());
        run("break 22 65 20");
        assertEquals(Map.of(20, LandmarkRecord.Type.BELL, 24, LandmarkRecord.Type.BED), landmarks());
        // The same teleport also moved the player away from the villager, yet it is still a
        // resident.
        assertEquals(1, settlement("Oakton").orElseThrow().residents().size(), "unloading is not leaving");

        // Three attacks with the axe given here bring the resident count to zero.
        run("give minecraft:iron_axe", "look villager 1", "attack", "attack", "attack");
        assertEquals(0, settlement("Oakton").orElseThrow().residents().size());
    }

    private Map<Integer, LandmarkRecord.Type> landmarks() {
        // toMap throws on a repeated x, so every landmark in this test needs its own x.
        return settlement("Oakton").orElseThrow().landmarks().values().stream()
                .collect(Collectors.toMap(landmark -> landmark.pos().method_10263(), LandmarkRecord::type));
    }
}
