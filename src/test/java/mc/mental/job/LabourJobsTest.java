/*
 * End-to-end tests that launch a game in a temporary directory, drive it with console commands
 * through run, advance time with tick commands, and then read blocks, the entity listing or the
 * settlement screen's jobs tab. Each test first calls found, which sets game and leaves the
 * surveyor's rod held in slot 0. register relies on that rod, and jobs swaps to slot 8 to use the
 * core and back to 0, so later register calls still work. Most checks match the text those
 * commands print.
 */
package mc.mental.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mc.mental.Play;
import mc.mental.settlement.SettlementManager;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_4126;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worker professions, run from the console in a settlement with surveyed buildings. */
class LabourJobsTest extends Play {
    /**
     * A fresh directory per test holds the saved game, which the first test reopens with
     * Game.start after quitting.
     */
    @TempDir
    Path dir;
    /**
     * Set by found and replaced after a restart; stock and the direct world queries read it, so
     * they only work after found.
     */
    private Game game;

    /** Founds a settlement at the origin with {@code villagers} residents next to it. */
    private void found(int villagers) {
        found(villagers, () -> run("/settlement found \"Oak\""));
    }

    /** Founds a settlement by {@code founding}, e.g. by charter (its foundation core at 0 65 7), with residents. */
    private void found(int villagers, Runnable founding) {
        game = launch(dir);
        founding.run();
        for (int i = 0; i < villagers; i++) {
            // Villagers stand in a row along x at 2, 3, 4 and so on, at y 65 and z 0; the
            // walled-in test depends on the first one standing at x 2.
            run("summon villager " + (2 + i) + " 65 0");
        }
        run("give village-master:surveyors_rod", "hold 0");
    }

    /** Surveys the box with the rod and registers it as {@code type} on the survey screen. */
    private void register(String from, String to, String type) {
        // Two uses six ticks apart mark the corners; the screen dump serves only as the failure
        // message for the click below.
        String survey = run("tick 6", "look " + from, "use", "tick 6", "look " + to, "use", "screen");
        assertTrue(run("click Register " + type).contains("Clicked"), survey);
        run("close");
    }

    /** Puts stacks into the chest at {@code pos}, as a player filling it would. */
    private void stock(class_2338 pos, class_1799... stacks) {
        // The block entity at pos is cast, so a chest must already stand there or this line fails.
        class_1263 chest = (class_1263) game.world().method_8321(pos);
        for (int i = 0; i < stacks.length; i++) {
            // Stack i goes into slot i, starting at slot 0.
            chest.method_5447(i, stacks[i]);
        }
    }

    /**
     * Every test that opens the jobs tab founds with this, because jobs looks at 0 65 7, where the
     * charter's core stands.
     */
    private static final Runnable CHARTER = () -> charter("0 64 10");

    /** The settlement screen's jobs tab, opened at the core, after {@code then}; the rod in hand again. */
    private String jobs(String... then) {
        run("hold 8", "look 0 65 7", "use", "click Jobs");
        // The tab text is appended to the output of the given commands, so callers can check both
        // in one string.
        String screen = run(then) + run("screen");
        run("close", "hold 0");
        return screen;
    }

    @Test
    void lumberjackFellsABigTreeLogByLogAndKeepsThePlan() {
        found(1);
        // A five-log tree at x 5 and a two-log one at x 10, with the chest at 8 65 2 inside the
        // zone registered next.
        run("fill 5 65 5 5 69 5 minecraft:oak_log", "fill 10 65 5 10 66 5 minecraft:oak_log",
                "setblock 8 65 2 minecraft:chest");
        register("3 64 1", "12 70 8", "Logging Zone");
        boolean topFirst = false;
        // Checks every 10 ticks, at most 400, until the base at y 65 goes; topFirst latches true
        // once the top at y 69 is air while the base still stands.
        for (int i = 0; i < 40 && block(5, 65, 5).contains("oak_log"); i++) {
            run("tick 10");
            topFirst |= block(5, 69, 5).contains("air") && block(5, 65, 5).contains("oak_log");
        }
        assertTrue(topFirst, "felled from the top down");
        run("tick 300");
        assertTrue(block(8, 65, 2).contains("[5 minecraft:oak_log]"));
        assertTrue(block(10, 66, 5).contains("oak_log"), "a two-log tree is left standing");

        // The plan is saved with the settlement.
        run("quit");
        // Restarts from the saved directory rather than launching anew, so the assignment read
        // next comes from the saved settlement.
        game = Game.start(dir);
        assertEquals(List.of(JobType.LUMBERJACK), SettlementManager.get(game.server()).all().iterator().next()
                .labour().assignments().stream().map(a -> a.job()).toList());
    }

    @Test
    void aLumberjackCutsThroughLeavesInTheWayToItsTree() {
        found(1);
        // A two-high leaf wall at x 6, running z 0 to 9, stands between the villager at x 2 and
        // the tree at x 10.
        run("fill 10 65 5 10 69 5 minecraft:oak_log", "fill 6 65 0 6 66 9 minecraft:oak_leaves",
                "setblock 4 65 8 minecraft:chest");
        register("3 64 0", "12 70 9", "Logging Zone");
        run("tick 1000");
        assertTrue(block(10, 65, 5).contains("air"), "the tree behind the hedge is felled");
        assertTrue(run("entities").contains("[5 minecraft:oak_log]"));
    }

    @Test
    void aWorkerWalledInOnItsWayHasNoTripMeasured() {
        found(1, CHARTER);
        // The stone box over x 1 to 3 and z -1 to 1 is hollow only at x 2, z 0, exactly where the
        // one villager spawns, so it is shut in.
        run("fill 1 65 -1 3 66 1 minecraft:stone", "fill 2 65 0 2 66 0 minecraft:air",
                "fill 10 65 -5 10 69 -5 minecraft:oak_log", "setblock 8 65 -2 minecraft:chest");
        register("3 64 -1", "12 70 -8", "Logging Zone");
        String jobs = jobs("tick 400");
        assertTrue(jobs.contains("No trips measured yet."), jobs);
    }

    @Test
    void farmerHarvestsReplantsTillsAndDeliversWheat() {
        found(1);
        // Ripe wheat on the x -8 column, bare farmland on x -7, stone in the z 4 row and at -6 64
        // 3; -6 64 2 is left untouched and is checked below as tilled.
        run("fill -8 64 2 -7 64 3 minecraft:farmland", "fill -8 65 2 -8 65 3 minecraft:wheat[age=7]",
                "fill -8 64 4 -7 64 4 minecraft:stone", "setblock -6 64 3 minecraft:stone",
                "setblock -6 65 4 minecraft:chest");
        stock(new class_2338(-6, 65, 4), new class_1799(class_1802.field_8317, 6));
        register("-8 64 2", "-6 66 4", "Field");
        run("tick 900");
        for (int z = 2; z <= 3; z++) {
            assertTrue(block(-8, 65, z).contains("wheat[age=0]"), "replanted");
            assertTrue(block(-7, 65, z).contains("wheat[age=0]"), "bare farmland planted");
        }
        assertTrue(block(-6, 64, 2).contains("farmland"), "grass tilled");
        // The class [],] matches ] or a comma, so this asks for exactly 2 wheat, one per ripe
        // crop, and not a wheat_seeds stack.
        assertTrue(block(-6, 65, 4).matches("(?s).*2 minecraft:wheat[],].*"), "wheat delivered as produce");
        assertTrue(run("entities").contains("minecraft:wheat_seeds]"), "seeds kept");
    }

    @Test
    void aFarmerCarryingThreeSeedKindsFinishesItsDeliveryAndHarvestsAgain() {
        found(1);
        run("fill -8 64 2 -7 64 3 minecraft:farmland", "fill -8 65 2 -8 65 3 minecraft:wheat[age=7]",
                "setblock -6 65 4 minecraft:chest");
        stock(new class_2338(-6, 65, 4), new class_1799(class_1802.field_8317, 6),
                new class_1799(class_1802.field_8179, 8), new class_1799(class_1802.field_8567, 8));
        register("-8 64 2", "-6 66 4", "Field");
        // Wheat, carrots and potatoes in hand, with more than the reserve between them: the delivery ends.
        assertTrue(run("tick 900", "entities").contains("minecraft:wheat_seeds, 6 minecraft:carrot, 5 minecraft:potato]"));
        run("setblock -8 65 2 minecraft:wheat[age=7]", "tick 600");
        assertTrue(block(-8, 65, 2).contains("wheat[age=0]"), "harvested and replanted");
        // The 3 is the first harvest's 2 plus this crop.
        assertTrue(block(-6, 65, 4).contains("[3 minecraft:wheat]"));
    }

    @Test
    void foresterPlantsSpacedSaplingsAndStoresTheSurplus() {
        found(2);
        run("setblock 12 65 8 minecraft:oak_log", "setblock 3 65 8 minecraft:chest");
        stock(new class_2338(3, 65, 8), new class_1799(class_1802.field_17535, 2));
        register("3 64 1", "12 70 8", "Logging Zone");
        // Survival mode makes breaking the placed sapling drop it as an item for the forester to
        // pick up.
        run("gamemode survival", "setblock 6 65 4 minecraft:oak_sapling", "break 6 65 4", "tick 600");
        // One sapling picked up, two taken from the pile: three planted, no two within the spacing.
        assertTrue(block(3, 65, 8).contains("contents: empty"));
        List<class_2338> saplings = saplings();
        assertEquals(3, saplings.size(), saplings.toString());
        for (class_2338 a : saplings) {
            for (class_2338 b : saplings) {
                // a == b skips each sapling paired with itself; any other pair must differ by more
                // than 3 in x or in z.
                assertTrue(a == b || Math.max(Math.abs(a.method_10263() - b.method_10263()),
                        Math.abs(a.method_10260() - b.method_10260())) > 3, a + " near " + b);
            }
        }
        // A dropped stack too big to carry or plant: the surplus over 16 goes into the pile.
        game.world().method_8649(new class_1542(game.world(), 5.5, 65, 2.5, new class_1799(class_1802.field_17535, 20)));
        run("tick 600");
        assertTrue(block(3, 65, 8).contains("minecraft:oak_sapling]"));
        assertTrue(run("entities").contains("16 minecraft:oak_sapling"));
    }

    private List<class_2338> saplings() {
        List<class_2338> found = new ArrayList<>();
        // Scans x 3 to 12 and z 1 to 8 at y 65, one above the zone's floor, keeping positions
        // whose state passes method_26164 for class_3481.field_15462.
        for (int x = 3; x <= 12; x++) {
            for (int z = 1; z <= 8; z++) {
                class_2338 pos = new class_2338(x, 65, z);
                if (game.world().method_8320(pos).method_26164(class_3481.field_15462)) {
                    found.add(pos);
                }
            }
        }
        return found;
    }

    @Test
    void haulersCarryFoodToTheGranaryAndStockTheMarket() {
        found(2);
        run("setblock -8 64 2 minecraft:farmland", "setblock -8 65 8 minecraft:chest",
                "setblock 0 65 -8 minecraft:chest");
        stock(new class_2338(-8, 65, 8), new class_1799(class_1802.field_8861, 20));
        register("-8 64 2", "-6 66 8", "Field");
        register("-1 64 -9", "1 66 -7", "Warehouse");
        // The hauler is called away mid-walk (its chunk unloads) and comes back.
        String away = run("tick 30", "tp 3000 65 0", "tick 60", "tp 0 65 0", "tick 400");
        assertFalse(away.contains("error"), away);
        assertTrue(block(0, 65, -8).contains("[20 minecraft:wheat]"), "food goes to the warehouse");

        // New chests at 4 65 -8 and 8 65 -8 become granary and market, and the field chest gets
        // another 20.
        run("setblock 4 65 -8 minecraft:chest", "setblock 8 65 -8 minecraft:chest");
        register("3 64 -9", "5 66 -7", "Granary");
        register("7 64 -9", "9 66 -7", "Market");
        stock(new class_2338(-8, 65, 8), new class_1799(class_1802.field_8861, 20));
        run("summon villager 5 65 0", "tick 600");
        assertTrue(block(4, 65, -8).contains("minecraft:wheat]"), "then to the granary");
        assertTrue(block(8, 65, -8).contains("minecraft:wheat]"), "and on to the market stall");
        // The field chest must end with no wheat left in it.
        assertFalse(block(-8, 65, 8).contains("wheat"));
    }

    @Test
    void aSecondLumberjackFromTheJobsTabFellsAnotherTreeAndTheAbandonedOneIsFinished() {
        found(3, CHARTER);
        run("fill 5 65 -5 5 69 -5 minecraft:oak_log", "fill 10 65 -5 10 69 -5 minecraft:oak_log",
                "setblock 8 65 -2 minecraft:chest");
        register("3 64 -1", "12 70 -8", "Logging Zone");
        // Clicking + #2 raises the lumberjack count to 2/2 on the tab.
        String jobs = jobs("tick 40", "click + #2", "tick 40");
        assertTrue(jobs.contains("Lumberjack\n  text: 2/2"), jobs);
        // Each takes a tree of its own: both are being felled at once.
        boolean both = false;
        // Up to 300 ticks for both tops to be gone while the x 5 base still stands, which shows
        // both trees under work at once.
        for (int i = 0; i < 30 && !both; i++) {
            run("tick 10");
            both = block(5, 69, -5).contains("air") && block(10, 69, -5).contains("air")
                    && block(5, 65, -5).contains("log");
        }
        assertTrue(both);
        // One is let go mid-tree: the other fells both trees to the ground.
        assertTrue(jobs("click - #2", "tick 40").contains("Lumberjack\n  text: 1/1"));
        run("tick 1000");
        // Both bases gone means the remaining lumberjack also took over the tree the other one
        // left.
        assertTrue(block(5, 65, -5).contains("air") && block(10, 65, -5).contains("air"));
    }

    @Test
    void aBuilderMovedToHaulingReturnsItsMaterialsAndCountsAsWorking() {
        found(1, CHARTER);
        run("setblock 8 65 -8 minecraft:chest", "setblock -8 64 -2 minecraft:farmland",
                "setblock -6 65 -4 minecraft:chest", "give minecraft:cobblestone 48", "hold 1", "put 8 65 -8", "hold 0");
        stock(new class_2338(-6, 65, -4), new class_1799(class_1802.field_8861, 20));
        register("7 64 -9", "9 66 -7", "Warehouse");
        register("-9 64 -1", "-6 66 -4", "Field");
        jobs("click - #4");
        // With one villager founded, the first villager in this box is the builder.
        class_1646 builder = game.world().method_8390(class_1646.class, new class_238(-20, 60, -20, 20, 70, 20),
                v -> true).getFirst();
        // Polls in 5-tick steps, at most 300 ticks, while method_7960() on slot 0 of
        // method_35199() is still true.
        for (int i = 0; i < 60 && builder.method_35199().method_5438(0).method_7960(); i++) {
            run("tick 5");
        }
        assertTrue(run("entities").contains("[48 minecraft:cobblestone]"), "the builder fetched the stone");
        // Clicking - #1 lets the builder go; within 20 ticks its cobblestone must be back in the
        // chest.
        jobs("click - #1", "tick 20");
        assertTrue(block(8, 65, -8).contains("48 minecraft:cobblestone"), "carried materials go back");
        String hauling = jobs("tick 100");
        assertTrue(hauling.contains("Warehouse Worker\n  text: 1/1 (1 working)"), hauling);
    }

    @Test
    void starvingResidentsOnlyFeedTheTownSlowlyAndRefuseWorkWhenApprovalIsGone() {
        found(2, CHARTER);
        // Marked established, with a residence of two beds and a door, one log in the logging
        // zone, and an empty chest at -8 65 8 that becomes the granary.
        run("/settlement status \"Player's Settlement\" established", "setblock 8 65 -14 minecraft:oak_door[half=lower]",
                "setblock 8 66 -14 minecraft:oak_door[half=upper]", "setblock 7 65 -12 minecraft:red_bed[part=foot,facing=north]",
                "setblock 7 65 -13 minecraft:red_bed[part=head,facing=north]",
                "setblock 9 65 -12 minecraft:red_bed[part=foot,facing=north]",
                "setblock 9 65 -13 minecraft:red_bed[part=head,facing=north]", "setblock -8 65 8 minecraft:chest",
                "setblock 5 65 -5 minecraft:oak_log", "setblock 8 65 -2 minecraft:chest",
                "setblock -8 64 -2 minecraft:farmland", "setblock -6 65 -4 minecraft:chest");
        register("6 67 -14", "10 65 -10", "Residence");
        register("3 64 -1", "12 70 -8", "Logging Zone");
        String fed = jobs("tick 40");
        assertTrue(fed.contains("Lumberjack\n  text: 1/1") && fed.contains("Forester\n  text: 1/1"), fed);
        register("-9 64 -1", "-6 66 -4", "Field");
        register("-9 65 7", "-7 67 9", "Granary");
        // Four days with an empty granary: the household starves, and both go to work that feeds the town.
        for (int day = 1; day <= 4; day++) {
            // Setting the clock to 24000, 48000, 72000 and 96000 crosses four day boundaries, each
            // followed by 100 ticks.
            run("time " + day * 24000, "tick 100");
        }
        String starving = jobs("tick 100");
        assertTrue(starving.contains("Work pace\n  text: 53%") && starving.contains("Lumberjack\n  text: 0/1")
                && starving.contains("Forester\n  text: 0/1") && starving.contains("Farmer\n  text: 1/1")
                && starving.contains("Warehouse Worker\n  text: 1/1"), starving);
        // Two homeless newcomers take approval to nothing: nobody works.
        run("summon villager 3 65 0", "summon villager 4 65 0", "tick 300");
        String refused = jobs();
        assertTrue(refused.contains("Work pace\n  text: Refused") && refused.contains("Farmer\n  text: 0/1"), refused);
    }

    @Test
    void aHaulerCarryingBreadIsNotTradedWithNorSharesItAndItsRoadTripIsMeasured() {
        found(3, CHARTER);
        // A path along z -8 to -7 from x -8 to 8 joins the field chest and the warehouse chest;
        // the row of bed heads at z 4 provides free beds.
        run("fill -8 64 -8 8 64 -7 minecraft:dirt_path", "setblock -8 64 -2 minecraft:farmland",
                "setblock -8 65 -8 minecraft:chest", "setblock 8 65 -8 minecraft:chest",
                "fill 10 65 4 15 65 4 minecraft:red_bed[part=head,facing=north]");
        stock(new class_2338(-8, 65, -8), new class_1799(class_1802.field_8229, 20));
        register("-9 64 -9", "-6 66 -1", "Field");
        register("7 64 -9", "9 66 -7", "Warehouse");
        class_3218 world = game.world();
        List<class_1646> haulers = List.of();
        // Waits, at most 300 ticks, for a villager whose slot 0 is no longer empty; that one is
        // the hauler carrying bread.
        for (int i = 0; i < 60 && haulers.isEmpty(); i++) {
            run("tick 5");
            haulers = world.method_8390(class_1646.class, new class_238(-20, 60, -20, 20, 70, 20),
                    v -> !v.method_35199().method_5438(0).method_7960());
        }
        class_1646 hauler = haulers.getFirst();
        run("summon villager " + hauler.method_23317() + " 65 " + hauler.method_23321());
        // method_1014(1) widens the hauler's box by 1; the neighbour is the other villager inside,
        // the one summoned on the hauler's spot.
        class_1646 neighbour = world.method_8390(class_1646.class, hauler.method_5829().method_1014(1),
                v -> v != hauler).getFirst();
        neighbour.method_35199().method_5491(new class_1799(class_1802.field_8229, 6));
        // Ask the trade task and the food check the way the villagers' food sharing does.
        var trade = new class_4126() {
            boolean runs(class_1646 villager) {
                return method_19015(world, villager);
            }
        };
        assertFalse(trade.runs(hauler) || hauler.method_7234(), "the hauler keeps its load");
        assertTrue(trade.runs(neighbour) && neighbour.method_7234(), "an idle villager trades and shares");
        // With free beds about, the hauler's bread doesn't make it a parent; an idle villager's does.
        assertFalse(run("tick 1", "entities").contains("baby"));
        run("summon villager " + neighbour.method_23317() + " 65 " + neighbour.method_23321());
        // Of the villagers in the neighbour's box, only the newly summoned one has an empty slot
        // 0, since the neighbour holds 6 bread; it receives 3.
        world.method_8390(class_1646.class, neighbour.method_5829(), v -> v.method_35199().method_5438(0).method_7960())
                .getFirst().method_35199().method_5491(new class_1799(class_1802.field_8229, 3));
        assertTrue(run("tick 1", "entities").contains("baby"));

        run("tick 200");
        assertTrue(block(8, 65, -8).contains("[20 minecraft:bread]"));
        String transport = jobs();
        // The percentage must start with a non-zero digit, so 0% on roads fails.
        assertTrue(transport.matches("(?s).*blocks/s · [1-9]\\d*% on roads.*"), transport);
    }
}
