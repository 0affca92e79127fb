/*
 * Plays construction in a fresh game per test: a blueprint site ordered with the blueprint item,
 * materials handed to the foundation core, the core refusing a non-member, and builders raising
 * the town hall while its ghost boxes disappear. charter founds the settlement whose core most
 * tests use. stockAWarehouseAndHireTwo fills a warehouse with the town hall's materials and adds
 * two villagers. ghosts counts boxes from the HUD's vertex count, and tickUntil advances the game
 * until a given message shows up.
 */
package mc.mental.construction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.mental.Play;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Construction sites, the foundation core, builders and site ghosts, played from the console. */
class ConstructionJobsTest extends Play {
    /**
     * Captures the vertex count the HUD reports for the ghost draw.
     */
    private static final Pattern GHOST_QUADS = Pattern.compile("debug_quads (\\d+) vertices");

    /**
     * Not static: each test launches its own game in its own fresh directory.
     */
    @TempDir
    Path gameDir;

    /** Founds "Player's Settlement" with a charter; its foundation core lands at 0 65 6. */
    private void charter() {
        launch(gameDir);
        // Uses the charter, then aims at 0 64 8 and uses it again to confirm the site.
        run("tp 0 65 0", "give village-master:town_hall_charter", "hold 0", "use", "look 0 64 8", "tick 2", "use",
                "tick 5");
    }

    /** Registers a warehouse holding the town hall's materials, and two villagers to build it. */
    private void stockAWarehouseAndHireTwo() {
        // The two chests lie in the box from 10 64 10 to 14 67 14 that is registered as a
        // warehouse; 48 cobblestone, 64 + 55 = 119 planks and one door are the same amounts
        // deliverMaterialsToTheFoundationCore hands over.
        run("setblock 12 65 12 minecraft:chest", "setblock 12 65 13 minecraft:chest",
                "setblock 14 67 14 minecraft:oak_planks", "give village-master:surveyors_rod", "hold 0", "tp 11 65 9",
                "look 10 64 10", "use", "look 14 67 14", "use", "click Register Warehouse", "close",
                "give minecraft:cobblestone 48", "hold 1", "put 12 65 12", "give minecraft:oak_planks 64", "hold 1",
                "put 12 65 12", "give minecraft:oak_planks 55", "hold 1", "put 12 65 13", "give minecraft:oak_door",
                "hold 1", "put 12 65 13", "summon minecraft:villager 5 65 0", "summon minecraft:villager 6 65 0");
    }

    /** Ghost boxes drawn last frame (24 vertices a box). */
    private int ghosts() {
        Matcher quads = GHOST_QUADS.matcher(run("hud"));
        // Divides by 24 vertices a box, so 4056 vertices give 169 boxes; no match means nothing
        // was drawn and counts as 0.
        return quads.find() ? Integer.parseInt(quads.group(1)) / 24 : 0;
    }

    /** Ticks a hundred at a time until {@code message} arrives. */
    private void tickUntil(String message) {
        // At most 80 rounds of 100 ticks, 8000 ticks in all, before the test fails.
        for (int i = 0; i < 80; i++) {
            if (run("tick 100").contains(message)) {
                return;
            }
        }
        throw new AssertionError("never saw: " + message);
    }

    @Test
    void placeASiteFromABoundBlueprint() {
        launch(gameDir);
        selectCube();
        run("/blueprint capture hut", "give village-master:blueprint", "hold 1", "sneak on", "use", "type hut",
                "click Use", "sneak off");

        // This first placement lies in no settlement and is refused.
        run("tp 0 65 0", "look 0 64 2", "tick 5", "use", "tick 2", "use", "tick 12");
        assertTrue(run("hud").contains("not inside one of"));
        run("/settlement found \"Elm\"", "tick 3");
        // Once Elm is founded around the player, the same use orders the hut.
        assertTrue(run("use").contains("hut ordered in Elm: 27 materials are needed."));
        // A second site aimed at 5 64 5 is refused because Elm already has one.
        run("tick 12", "use", "look 5 64 5", "tick 3");
        assertTrue(run("hud").contains("This settlement is already"));
    }

    @Test
    void deliverMaterialsToTheFoundationCore() {
        charter();
        run("give minecraft:cobblestone 64", "give minecraft:dirt 5", "hold 0", "look 0 65 6");
        // The core takes the 48 cobblestone it needs and leaves the dirt.
        assertTrue(run("use").contains("Delivered 48"));
        run("hold 8", "sneak on");
        assertTrue(run("use").contains("You carry nothing this site needs."));
        run("give minecraft:oak_planks 119", "give minecraft:oak_door");
        // Planks and the door cover the remaining needs, so construction starts.
        assertTrue(run("use").contains("Player's Settlement has all its materials; construction begins!"));
        // Once construction has started, the site takes no more deliveries.
        assertTrue(run("use").contains("This site is not taking materials right now."));
    }

    @Test
    void theCoreRefusesANonAdmin() throws IOException {
        charter();
        console.game().quit();
        // The settlement is someone else's: the player is no member of it.
        Path data = gameDir.resolve("world/data/village_master_settlements.json");
        // Empties every members object by editing the saved JSON as text.
        Files.writeString(data, Files.readString(data).replaceAll("\"members\":\\{[^}]*}", "\"members\":{}"));
        launch(gameDir);
        String broke = run("op off", "break 0 65 6");
        // The break is cancelled, and the core is still standing.
        assertTrue(broke.contains("This foundation core belongs to Player's Settlement.") && broke.contains("was cancelled"));
        assertTrue(run("block 0 65 6").contains("town_hall_foundation_core"));
    }

    @Test
    void buildersFetchAndBuildUnderGhosts() {
        charter();
        run("tp 0 65 -5", "tick 40");
        // From just south of the site, all 169 planned blocks are drawn as ghosts; G hides and
        // shows them.
        assertEquals(169, ghosts());
        assertTrue(run("key G").contains("Construction ghosts hidden"));
        assertEquals(0, ghosts());
        assertTrue(run("key G").contains("Construction ghosts shown"));

        stockAWarehouseAndHireTwo();
        tickUntil("construction begins!");
        // The builders have emptied both chests.
        assertTrue(run("block 12 65 12", "block 12 65 13").matches("(?s)(.*contents: empty.*){2}"));

        run("tp 0 65 -5", "tick 1000");
        int midway = ghosts();
        // After 1000 more ticks some, but not all, of the blocks stand.
        assertTrue(midway > 0 && midway < 169, "ghosts midway: " + midway);
        tickUntil("The Town Hall of Player's Settlement is finished!");
        run("tick 40");
        assertEquals(0, ghosts());
        run("hold 8", "look 0 65 6", "use");
        assertTrue(run("screen").contains("Established"));
    }

    @Test
    void twoBlocksInTheWayFirstSeenAPassApartAreBothAcceptedAndTheHallIsFinished() {
        charter();
        stockAWarehouseAndHireTwo();
        tickUntil("construction begins!");
        run("tp 0 65 -5");
        // Waits until fewer than 100 ghosts remain, with at most 300 rounds of ten ticks.
        for (int i = 0; i < 300 && ghosts() >= 100; i++) {
            run("tick 10");
        }
        run("setblock -3 66 3 minecraft:stone"); // in a wall already built
        // Waits until at most one block is left to place.
        for (int i = 0; i < 600 && ghosts() > 1; i++) {
            run("tick 10");
        }
        // The rest stands: the next pass sees the first block; the second is first seen a pass later.
        run("tick 50", "setblock 3 66 3 minecraft:stone");
        tickUntil("The Town Hall of Player's Settlement is finished!");
        // Both stones are kept where planned blocks would go, and the hall still counts as
        // finished.
        assertTrue(block(-3, 66, 3).contains("stone") && block(3, 66, 3).contains("stone"));
    }
}
