package mc.mental.population;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import mc.mental.Play;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Households, meals, shopping, immigration, approval and the abstract simulation as a player meets them: one game,
 * one chartered settlement growing from test to test (in order), three villagers, an open-plan residence with two
 * beds and a chest, a granary chest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PopulationJobsTest extends Play {
    /**
     * Quoted so the name with its space passes as one command argument.
     */
    private static final String TOWN = "\"Player's Settlement\"";

    /**
     * Static so the single game and its settlement carry over between the ordered tests.
     */
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void boot() {
        launch(gameDir);
        // The charter is placed at 0 64 5, then set established. Three villagers are summoned for
        // two beds.
        run("give village-master:town_hall_charter", "hold 0", "use", "look 0 64 5", "use",
                "/settlement status " + TOWN + " established",
                "setblock 8 65 6 minecraft:oak_door[half=lower]", "setblock 8 66 6 minecraft:oak_door[half=upper]",
                "setblock 7 65 8 minecraft:red_bed[part=foot,facing=north]",
                "setblock 7 65 7 minecraft:red_bed[part=head,facing=north]",
                "setblock 9 65 8 minecraft:red_bed[part=foot,facing=north]",
                "setblock 9 65 7 minecraft:red_bed[part=head,facing=north]",
                "setblock 6 65 10 minecraft:chest", "setblock -8 65 8 minecraft:chest",
                "summon minecraft:villager 3 65 3", "summon minecraft:villager 4 65 3",
                "summon minecraft:villager 5 65 3", "give village-master:surveyors_rod");
        // The box 6..10 holds the door, both beds and the household chest at 6 65 10.
        register(6, 67, 6, 10, 65, 10, "Residence");
        // The granary box surrounds the chest at -8 65 8.
        register(-9, 65, 7, -7, 67, 9, "Granary");
    }

    /** Surveys the box between two corners with the rod (slot 0) and registers it as the given type. */
    private static void register(int x1, int y1, int z1, int x2, int y2, int z2, String type) {
        run("hold 0", "look " + x1 + " " + y1 + " " + z1, "use", "look " + x2 + " " + y2 + " " + z2, "use",
                "click Register " + type, "close", "tick 5");
    }

    /** The settlement screen opened at the foundation core on the given tab. */
    private static String tab(String tab) {
        String screen = run("hold 8", "look 0 65 3", "use", "click " + tab, "screen");
        run("close");
        return screen;
    }

    /** Turns the day to the given day number and lets the meal check run. */
    private static String day(int day) {
        // A day is 24000 ticks. 100 more ticks let the meal check run on that day.
        return run("time " + day * 24000, "tick 100");
    }

    @Test
    @Order(1)
    void householdsFormByBedsTheRestHomelessUntilABedIsAdded() {
        run("tick 20");
        String households = tab("Households");
        // Three villagers and two beds: one household of two, with one homeless.
        assertTrue(households.contains("2 of 2") && households.contains("Homeless\n  text: 1")
                && households.contains("2 members, 2 beds"), households);

        // A third bed inside the residence houses the homeless villager.
        run("setblock 7 65 10 minecraft:red_bed[part=foot,facing=north]",
                "setblock 7 65 9 minecraft:red_bed[part=head,facing=north]", "tick 20");
        households = tab("Households");
        assertTrue(households.contains("3 of 3") && households.contains("3 members, 3 beds"), households);
        assertFalse(households.contains("Homeless"), households);
    }

    @Test
    @Order(2)
    void householdsEatFromTheGranaryAndStarveWithoutFood() {
        // The first check only sets the meal day; 3 adults then eat 6 a day, the 2 loaves (10) on day 1.
        run("tick 100", "give minecraft:bread 2", "hold 1", "put -8 65 8");
        // Day 1 eats the 2 loaves, leaving the granary empty.
        day(1);
        assertTrue(run("block -8 65 8").contains("contents: empty"));
        day(2);
        day(3);
        // Days 2 and 3 pass without food, and day 4 reports the starving household.
        String starving = day(4);
        assertTrue(starving.contains("household of Player's Settlement is starving!"), starving);
        assertTrue(tab("Households").contains("1 households are starving!"));
    }

    @Test
    @Order(3)
    void approvalFactorsAndTheImmigrationBlockerAreListed() {
        String population = tab("Population");
        // Approval 15% with starvation at -40 and no reserve at -5.
        assertTrue(population.contains("Approval 15%") && population.contains("Starving households\n  text: -40")
                && population.contains("No food in reserve\n  text: -5"), population);

        run("give minecraft:bread 64", "hold 1", "put -8 65 8");
        day(5);
        population = tab("Population");
        assertTrue(population.contains("Approval 75%") && population.contains("Everyone has a home\n  text: +10")
                && population.contains("Everyone is fed\n  text: +10")
                && population.contains("Food in reserve\n  text: +5")
                && population.contains("No newcomers: There are no free beds."), population);
    }

    @Test
    @Order(4)
    void aShopperFetchesFoodFromTheMarketStallHomeAndAnotherGoesWhenHeIsKilled() {
        // The market stall chest starts with 10 bread.
        run("setblock -8 65 -8 minecraft:chest", "give minecraft:bread 10", "hold 1", "put -8 65 -8");
        register(-10, 65, -10, -6, 67, -6, "Market");
        run("tick 60");
        List<String> nearby = List.of(run("entities").split("\n"));
        // The shopper is the first listed villager no longer standing at z 3, where all three were
        // summoned. Entity numbers start at 1.
        int shopper = IntStream.range(0, nearby.size()).filter(i -> !nearby.get(i).contains(".0 65.0 3.0, "))
                .findFirst().orElseThrow() + 1;
        run("hold 8", "look entity " + shopper);
        // Twenty blows to be sure the shopper dies.
        for (int hit = 0; hit < 20; hit++) {
            run("attack");
        }
        String home = "";
        // Polls every 50 ticks, up to 500 ticks, until bread reaches the household chest.
        for (int i = 0; i < 10 && !home.contains("bread"); i++) {
            home = run("tick 50", "block 6 65 10");
        }
        // Two adults left: 2 days of 4 is 8 nutrition, 2 loaves.
        assertTrue(home.contains("contents: [2 minecraft:bread]"), home);
    }

    @Test
    @Order(5)
    void aNewcomerTakesTheKilledShoppersBedOnceTheWaitIsOver() {
        run("tick 200");
        assertTrue(tab("Population").contains("No newcomers: Waiting for the next newcomer."));
        String arrived = "";
        // Waits up to 12000 ticks for the newcomer.
        for (int i = 0; i < 12 && !arrived.contains("A newcomer has moved to Player's Settlement."); i++) {
            arrived = run("tick 1000");
        }
        run("tick 40");
        String population = tab("Population");
        // The newcomer has taken the free bed, so the blocker is back to no free beds.
        assertTrue(population.contains("No newcomers: There are no free beds."), arrived + population);
    }
    @Test
    @Order(6)
    void farAwayTheFieldsYieldAndHouseholdsEatUntilTheStoresAreSettled() {
        run("fill -10 64 -30 -6 64 -26 minecraft:farmland", "setblock -6 65 -30 minecraft:chest");
        register(-10, 64, -30, -6, 66, -26, "Field");
        // The screen stays open while the player moves 110 blocks away, where the settlement runs
        // in reduced detail.
        run("tick 200", "hold 8", "look 0 65 3", "use", "tp 110 65 0");
        assertTrue(run("tick 45", "screen").contains("Simulation\n  text: Reduced"));
        // The level of detail is cached for a second: 400 ticks hold a 200-tick pass that sees the new one.
        String away = run("tp 600 65 0", "tick 400", "screen", "close", "/settlement debug simulation " + TOWN);
        assertTrue(away.contains("Simulation\n  text: Abstract")
                && away.contains("The next reconciliation waits for: Town Hall chunk not loaded"), away);

        // Day 7, then back at the town hall. The stores are settled for the 2 days simulated.
        run("time " + 7 * 24000, "tick 200", "tp 0 65 0", "tick 400");
        String report = run("/settlement debug simulation " + TOWN);
        assertTrue(report.contains("2 days simulated; stored: minecraft:wheat x24")
                && report.contains("The next reconciliation can run."), report);
    }

    /** A new market stall at x 65 z with 10 bread. */
    private static void stall(int x, int z) {
        run("setblock " + x + " 65 " + z + " minecraft:chest", "give minecraft:bread 10", "hold 1",
                "put " + x + " 65 " + z);
        register(x - 1, 65, z - 1, x + 1, 67, z + 1, "Market");
    }

    @Test
    @Order(7)
    void aShopperWhoFallsAsleepOrIsStuckAtAWallGivesUpAndTheNextTripTakesTheNearerStall() {
        // An empty larder; at night all three sleep. A shopper chosen at the turn of a planning tick (every 40 ticks)
        // falls asleep at dusk before it leaves.
        String empty = "setblock 6 65 10 minecraft:chest";
        // Setting air and then a fresh chest empties the larder.
        String night = run("setblock 6 65 10 minecraft:air", empty, "time " + (8 * 24000 + 13000), "tick 400",
                "entities");
        // Three sleepers split the list into four parts.
        assertTrue(night.split(", asleep").length == 4, night);
        String market = block(-8, 65, -8);
        // Ticks to the next multiple of 40, so a planning tick picks the shopper just before dusk
        // is set.
        run("time " + 9 * 24000, "tick " + (40 - console.game().world().method_8510() % 40),
                "time " + (9 * 24000 + 13000), "tick 300");
        stall(14, 14);
        run("time " + 10 * 24000, "tick 400");
        // The old market must be untouched and the nearer new stall drawn from on the next day's
        // trip.
        assertTrue(block(-8, 65, -8).equals(market) && !block(14, 65, 14).contains("[10 minecraft:bread]"), market);

        // Walled off from that stall, the next shopper gives up after a while and takes one it can reach.
        run("setblock 6 65 10 minecraft:air", empty, "fill 12 65 12 16 66 12 minecraft:stone",
                "fill 12 65 16 16 66 16 minecraft:stone", "fill 12 65 13 12 66 15 minecraft:stone",
                "fill 16 65 13 16 66 15 minecraft:stone", "tick 40");
        // This stall at 10, 13 lies outside the walls.
        stall(10, 13);
        String stuck = run("tick 1000", "block 10 65 13");
        // After 1000 ticks it is still full, so the shopper is still stuck at the wall.
        assertTrue(stuck.contains("[10 minecraft:bread]"), stuck);
        String done = run("tick 1000", "block 10 65 13", "entities");
        // Within another 1000 ticks the shopper has given up and drawn from the reachable stall.
        assertFalse(done.contains("[10 minecraft:bread]"), done);
    }
}
