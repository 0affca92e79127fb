/*
 * Runs the /settlement commands one subcommand per test in a single launched game, checking each
 * command's chat output and then the registry through settlement(...). Each test works at its own
 * x coordinate and under its own name, so the tests share a world without overlapping. found makes
 * plain settlements of radius 16. charter founds one with a town hall charter, so there is a
 * foundation core to delete, restore or build. hold searches the hotbar for a given item and is
 * used by charter and the blueprint test.
 */
package mc.mental.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.mental.Play;
import mc.mental.settlement.SettlementStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /settlement …} typed by the op player; each test founds its own settlement at its own x. */
class SettlementCommandsTest extends Play {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        launch(gameDir);
    }

    /** Founds a settlement of radius 16 where the player stands, at (x, 65, 0). */
    private static String found(String name, int x) {
        // The trailing 16 is the radius; the name is quoted as in the other commands here.
        return run("tp " + x + " 65 0", "/settlement found \"" + name + "\" 16");
    }

    /** Founds a settlement with a town hall charter at x (core at x, 65, 3), 10 ticks after the last
     *  confirmation (the server drops quicker ones), and returns its name. */
    private static String charter(int x) {
        // The ten ticks keep this founding from being dropped as too soon after an earlier
        // confirmation.
        run("tick 10", "tp " + x + " 65 0");
        hold("town_hall_charter");
        // The settlement's name is chosen by the game, so it is read from the action bar message.
        Matcher founded = Pattern.compile("\\[action bar] (.+) has been founded!")
                .matcher(run("use", "look " + x + " 64 5", "use"));
        assertTrue(founded.find());
        return founded.group(1);
    }

    /** Gives the item and holds the hotbar slot it landed in. */
    private static void hold(String item) {
        run("give village-master:" + item);
        // Tries slots from 0 upward until the hold output names the item; the loop has no bound,
        // so the item must land in the hotbar.
        for (int slot = 0; !run("hold " + slot).contains(item); slot++) {
        }
    }

    @Test
    void foundRefusesATakenName() {
        assertTrue(found("Alder", 0).contains("Founded Alder at 0, 65, 0 with a radius of 16 blocks."));
        assertTrue(found("Alder", 100).contains("The name Alder is already taken."));
        // The refused founding at x=100 leaves Alder's town hall at x=0.
        assertEquals(0, settlement("Alder").orElseThrow().townHallPos().method_10263());
    }

    @Test
    void deleteRemovesCoreAndSettlementThenTheNameIsUnknown() {
        String name = charter(1000);
        assertTrue(run("/settlement delete \"" + name + "\"")
                .contains("Deleted " + name + " (foundation core: in place)."));
        assertTrue(settlement(name).isEmpty());
        assertTrue(block(1000, 65, 3).contains("minecraft:air"));
        // A second delete no longer finds the name.
        assertTrue(run("/settlement delete \"" + name + "\"").contains("No settlement is called " + name + "."));
    }

    @Test
    void statusMovesOnAndRefusesGoingBack() {
        found("Birch", 200);
        assertTrue(run("/settlement status Birch established").contains("Birch went from Founding to Established."));
        // Status may move forward but not back, and the refused change leaves it Established.
        assertTrue(run("/settlement status Birch founding")
                .contains("A settlement cannot go from established to founding."));
        assertEquals(SettlementStatus.ESTABLISHED, settlement("Birch").orElseThrow().status());
    }

    @Test
    void scanRegistersVillagersAndLandmarks() {
        // The bell and the farmer are placed before founding, inside the radius-16 area, so the
        // scan registers one resident and one landmark.
        run("tp 300 65 0", "setblock 303 65 3 minecraft:bell", "summon minecraft:villager 302 65 2 farmer");
        found("Cedar", 300);
        assertTrue(run("/settlement scan Cedar").contains("Scanned Cedar: 1 residents registered, 1 landmark changes"));
        assertEquals(1, settlement("Cedar").orElseThrow().residents().size());
        assertEquals(1, settlement("Cedar").orElseThrow().landmarks().size());
    }

    @Test
    void immigrateSaysWhatHoldsNewcomersBack() {
        found("Dogwood", 400);
        run("/settlement status Dogwood established");
        assertTrue(run("/settlement immigrate Dogwood").contains("No newcomer can move to Dogwood: There are no free beds."));
        assertTrue(settlement("Dogwood").orElseThrow().residents().isEmpty());
    }

    @Test
    void coreIsInspectedAndRestored() {
        String name = charter(1400);
        assertTrue(run("/settlement core \"" + name + "\"").contains("Foundation core of " + name + ": in place"));
        // Breaking the core leaves the settlement with its core missing.
        run("break 1400 65 3");
        assertTrue(run("/settlement core \"" + name + "\"").contains("Foundation core of " + name + ": missing"));
        assertTrue(run("/settlement core \"" + name + "\" restore")
                .contains("Restored the foundation core of " + name + " at 1400, 65, 3."));
        assertTrue(block(1400, 65, 3).contains("village-master:town_hall_foundation_core"));
        // A core block standing unlinked in the slot is linked where it stands.
        run("break 1400 65 3", "setblock 1400 65 3 village-master:town_hall_foundation_core");
        assertTrue(run("/settlement core \"" + name + "\" restore").contains("Restored the foundation core"));
        assertTrue(run("/settlement core \"" + name + "\"").contains(": in place"));
    }

    @Test
    void cancelStopsABlueprintBuild() {
        // A 2x2x2 plank cube becomes the hut blueprint.
        run("tp 500 65 0", "fill 520 65 20 521 66 21 minecraft:oak_planks");
        hold("surveyors_rod");
        // Marks the cube's two corners with the rod, ten ticks apart, then captures the marked
        // area.
        run("look 520 65 20", "use", "tick 10", "look 521 66 21", "use", "close", "/blueprint capture hut");
        found("Elder", 500);
        // The hut is ordered in Elder, the settlement just founded around the player.
        assertTrue(run("/blueprint build village-master-captured:hut").contains("hut ordered in Elder"));
        assertTrue(run("/settlement cancel Elder")
                .contains("The building was cancelled; its delivered materials went back to storage."));
        assertTrue(settlement("Elder").orElseThrow().townHallProject().isEmpty());
    }

    @Test
    void debugFillThenBuildPlacesTheTownHall() {
        String name = charter(1800);
        run("tp 1800 70 -10");
        // Before fill nothing has been delivered, so there is nothing to build.
        assertTrue(run("/settlement debug build \"" + name + "\"").contains(name + " has nothing to build."));
        assertTrue(run("/settlement debug fill \"" + name + "\"").contains("Delivered every missing material to " + name + "."));
        // The whole town hall is 169 blocks, the same count as the ghost boxes in
        // ConstructionJobsTest.
        assertTrue(run("/settlement debug build \"" + name + "\"").contains("Placed 169 blocks in " + name + "."));
        assertTrue(block(1801, 65, 3).contains("minecraft:cobblestone"));
    }

    @Test
    void debugFeedFeedsEveryHousehold() {
        found("Fir", 600);
        // Fir has no households yet, so none eat.
        assertTrue(run("/settlement debug feed Fir").contains("0 households ate in Fir."));
    }

    @Test
    void debugSimulationReportsTheLastReconciliation() {
        found("Gum", 700);
        // Moving 1800 blocks away leaves the town hall chunk unloaded, which is what holds
        // reconciliation back.
        run("/settlement status Gum established", "tp 2500 65 0");
        assertTrue(run("/settlement debug simulation Gum").contains("Gum has no simulation report yet.\n"
                + "The next reconciliation waits for: Town Hall chunk not loaded"));
        // Moves world time ahead by 24,000 ticks while away, then returns so the loaded chunk lets
        // reconciliation simulate that one day.
        run("tick 200", "time " + (console.game().world().method_8532() + 24_000), "tick 200", "tp 700 65 0", "tick 200");
        String report = run("/settlement debug simulation Gum");
        assertTrue(report.contains("Gum: 1 days simulated; stored: -; not placed: -; nutrition eaten: 0; written off: 0"));
        assertTrue(report.contains("The next reconciliation can run."));
    }
}
