/*
 * Plays a whole game from console commands through Play's run helper and checks the militia of a
 * settlement by parsing text output from entities, block, hud and screen. Every test first calls
 * village, which launches a new game, founds and upgrades the settlement and registers a training
 * camp; orders are then clicked on the military tab. villagers and within turn the entity listing
 * into positions and counts inside a ring. fight summons a zombie and records each drop in its
 * health, tick by tick, until it is gone.
 */
package mc.mental.military;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.mental.Play;
import mc.mental.settlement.SettlementManager;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The militia of a village (town hall level 2) with a training camp, run from the console. */
class MilitiaJobsTest extends Play {
    /**
     * Captures x and z of each villager line and skips y; the optional minus lets negative
     * coordinates match.
     */
    private static final Pattern VILLAGER = Pattern.compile("villager at (-?[\\d.]+) [\\d.]+ (-?[\\d.]+)");
    /**
     * The lazy match stops at the first "health" after a zombie, so group 1 is that zombie's
     * health.
     */
    private static final Pattern ZOMBIE = Pattern.compile("zombie at .*? health ([\\d.]+)");
    @TempDir
    Path dir;
    private Game game;

    /**
     * Founds with the charter, raises the town hall to level 2 through the upgrades tab (two residences,
     * six residents, a stocked warehouse at 20 65 20), then registers a training camp around a chest at 32 65 12.
     */
    private void village(String... first) {
        // The extra commands run before the charter, so a test can place another settlement first.
        game = launch(dir);
        run(first);
        charter("0 64 10");
        run("give village-master:surveyors_rod",
                "fill 21 65 24 21 65 28 minecraft:red_bed[part=foot,facing=east]",
                "fill 22 65 24 22 65 28 minecraft:red_bed[part=head,facing=east]",
                "fill 19 65 24 19 65 28 minecraft:oak_door[half=lower]",
                "fill 19 66 24 19 66 28 minecraft:oak_door[half=upper]", "setblock 20 65 20 minecraft:chest");
        // The warehouse box encloses the chest at 20 65 20 that stock fills.
        survey("19 65 19", "21 67 21", "Warehouse");
        survey("19 65 23", "23 67 25", "Residence");
        survey("19 65 27", "23 67 29", "Residence");
        for (int i = 0; i < 6; i++) {
            run("summon villager " + (6 + i) + " 65 12");
        }
        // The warehouse is filled before Raise is clicked, so the upgrade can draw on it.
        stock(new class_2338(20, 65, 20), new class_1799(class_1802.field_20412, 64),
                new class_1799(class_1802.field_8620, 8), new class_1799(class_1802.field_8118, 64));
        assertTrue(screen("Upgrades", "tick 10", "click Raise").contains("has grown into a Village"));
        run("close", "setblock 32 65 12 minecraft:chest");
        survey("30 65 10", "34 67 14", "Training Camp");
    }

    private void survey(String from, String to, String type) {
        // Slot 0 holds the rod given above, and the two uses mark the corners from and to; the
        // ticks let each use take effect.
        run("hold 0", "tick 6", "look " + from, "use", "look " + to, "use", "tick 6");
        // The type is passed as the failure message, so a failed registration shows which building
        // it was.
        assertTrue(run("click Register " + type).contains("Clicked"), type);
        run("close");
    }

    /** Opens the settlement screen at the foundation core on a tab and runs the lines there. */
    private String screen(String tab, String... then) {
        run("tp 0 65 0", "hold 8", "look 0 65 7", "use", "click " + tab, "tick 10");
        return run(then);
    }

    /** Clicks an order on the military tab and closes the screen. */
    private String order(String button) {
        // The screen text is read right after the click, before close, so it shows the outcome of
        // the order.
        String out = screen("Military", "click " + button, "screen");
        run("close");
        return out;
    }

    private void stock(class_2338 pos, class_1799... stacks) {
        // The cast needs the block at pos to be a class_1263.
        class_1263 chest = (class_1263) game.world().method_8321(pos);
        for (class_1799 stack : stacks) {
            // Each stack goes into the first slot whose stack passes method_7960; if no slot
            // passes, that stack is not placed.
            for (int i = 0; i < chest.method_5439(); i++) {
                if (chest.method_5438(i).method_7960()) {
                    chest.method_5447(i, stack);
                    break;
                }
            }
        }
    }

    /** The x and z of every villager the player sees. */
    private List<double[]> villagers() {
        List<double[]> found = new ArrayList<>();
        Matcher m = VILLAGER.matcher(run("entities"));
        while (m.find()) {
            found.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
        }
        return found;
    }

    /** How many villagers stand within {@code from}..{@code to} blocks of x, z. */
    private long within(double x, double z, double from, double to) {
        // Distance in the x-z plane only, bounds inclusive: within(32, 12, 0, 8) counts villagers
        // at most 8 blocks from the camp chest.
        return villagers().stream().map(v -> Math.hypot(v[0] - x, v[1] - z)).filter(d -> d >= from && d <= to).count();
    }

    /** Summons a zombie by the camp and ticks until it dies; returns each fall of its health. */
    private List<Double> fight() {
        run("tp 32 65 22", "summon zombie 42 65 12");
        List<Double> blows = new ArrayList<>();
        // Starts at 20, so the first blow is measured from that value; a drop is recorded only
        // when health falls, so unchanged ticks add nothing.
        double health = 20;
        // The fight ends as soon as no zombie line is found; after 300 ticks with the zombie still
        // listed, the helper fails the test.
        for (int i = 0; i < 300; i++) {
            Matcher zombie = ZOMBIE.matcher(run("tick 1", "entities"));
            if (!zombie.find()) {
                return blows;
            }
            double now = Double.parseDouble(zombie.group(1));
            if (now < health) {
                blows.add(health - now);
            }
            health = now;
        }
        throw new AssertionError("the zombie still stands");
    }

    @Test
    void defendMustersSoldiersWhoGearUpFightAZombieAndHandTheGearBack() {
        village();
        run("tp 32 65 22", "look 32 65 12");
        assertTrue(run("hud").contains("SoldierGearLayer 0 vertices"), "an unarmed villager draws no gear");
        // Two pieces go to the camp chest and one to the warehouse, so the soldiers have to draw
        // gear from both.
        stock(new class_2338(32, 65, 12), new class_1799(class_1802.field_8371), new class_1799(class_1802.field_8862));
        stock(new class_2338(20, 65, 20), new class_1799(class_1802.field_8370));
        assertTrue(order("Defend").contains("Soldiers ordered: Defend."));
        run("tick 300");
        // Four of four: the soldier count shown once the 300 ticks have passed.
        assertTrue(screen("Military", "screen").contains("text: Soldiers\n  text: 4/4"), "four soldiers hired");
        run("close", "tp 32 65 22", "look 32 65 12");
        String worn = run("entities");
        assertTrue(worn.contains("worn head 1 minecraft:golden_helmet") && worn.contains("hand 1 minecraft:iron_sword")
                && worn.contains("feet 1 minecraft:leather_boots"), worn);
        assertTrue(run("block 32 65 12", "block 20 65 20").contains("contents: empty"), "camp then warehouse drawn");
        // Helmet (head and hat) and boots (two legs): two pieces drawn.
        assertTrue(run("hud").contains("SoldierGearLayer 96 vertices"));

        // Untrained: bare hands strike for 1, the sword for 1 + 5, less the zombie's armour (6% and 1.6%).
        List<Double> blows = fight();
        // Worked numbers: 1 × 0.94 = 0.94 for bare hands, and 6 × 0.984 = 5.904 with the sword.
        assertTrue(blows.stream().anyMatch(b -> Math.abs(b - 0.94) < 0.01), blows::toString);
        assertTrue(blows.stream().anyMatch(b -> Math.abs(b - 5.904) < 0.01), blows::toString);
        run("tick 200");
        // 200 more ticks after the fight, all four must stand within 8 blocks of the camp chest
        // again.
        assertEquals(4, within(32, 12, 0, 8), "back at the post");

        // Joins the order's output with the camp chest listing taken 100 ticks later, so the gear
        // check sees the returned items.
        String camp = order("Stand Down") + run("tick 100", "block 32 65 12");
        assertTrue(camp.contains("iron_sword") && camp.contains("golden_helmet") && camp.contains("leather_boots"), camp);
        assertTrue(run("hud").contains("SoldierGearLayer 0 vertices"));
    }

    @Test
    void drillNeedsRationsAndTrainsSoldiersTowardLevelThree() {
        village();
        order("Defend");
        run("tick 1000");
        // After 1000 ticks with no bread stocked, the settlement's training is still empty.
        assertTrue(SettlementManager.get(game.server()).findByName("Player's Settlement").orElseThrow().military()
                .training().isEmpty(), "no rations, no drill");
        // Eight stacks of 64, 512 loaves in all, each put into the next empty slot.
        for (int i = 0; i < 8; i++) {
            stock(new class_2338(20, 65, 20), new class_1799(class_1802.field_8229, 64));
        }
        run("tick 4200");
        String trained = screen("Upgrades", "screen");
        // Four soldiers trained, against the 3 shown as the target.
        assertTrue(trained.contains("Trained soldiers: 4/3"), trained);
        run("close");
        // Fully trained bare hands strike for 1 + 2, less 2% for the zombie's armour.
        List<Double> blows = fight();
        // Every blow, not just one, must come to 3 × 0.98 = 2.94.
        assertTrue(blows.stream().allMatch(b -> Math.abs(b - 2.94) < 0.01), blows::toString);
        // Loaves can be spread over several slots, so the counts of every bread line are added up.
        Matcher bread = Pattern.compile("(\\d+) minecraft:bread").matcher(run("block 20 65 20"));
        int left = 0;
        while (bread.find()) {
            left += Integer.parseInt(bread.group(1));
        }
        // Four soldiers × 100 rounds × one loaf = 400 eaten, so at most 512 − 400 = 112 loaves may
        // remain.
        assertTrue(left <= 8 * 64 - 400, left + " bread left: a loaf a round, a hundred rounds each");
    }

    @Test
    void ordersPatrolTheRingFollowTheCommanderAndMarchOnTheWarTarget() {
        // Beta is founded at x 240, with one villager at 245 65 4, before the player's own charter
        // is used.
        village("tp 240 65 0", "/settlement found \"Beta\" 16", "summon villager 245 65 4", "tp 0 65 0");
        order("Patrol");
        run("tick 400");
        // All four must stand between 36 and 60 blocks from 0, 7.
        assertEquals(4, within(0, 7, 36, 60), "on the ring around the town hall");

        order("Follow");
        run("tp -20 65 -30", "tick 400");
        assertEquals(4, within(-20, -30, 0, 8), "at the commander's shoulder");

        screen("Military", "click Declare War", "tick 10");
        order("Aggressive");
        run("tp 60 65 0", "tick 400");
        // All four must be east of x 60; on failure the message lists the entities.
        assertEquals(4, villagers().stream().filter(v -> v[0] > 60).count(), () -> run("entities"));
        screen("Military", "click Make Peace", "tick 10");
        run("close", "tick 400");
        // The band here, 30 to 62, is slightly wider than the one used for the first patrol.
        assertEquals(4, within(0, 7, 30, 62), "at peace: back to patrolling the ring");

        // At war again, they reach Beta, hold at its town hall and strike down its resident.
        screen("Military", "click Declare War", "tick 10");
        run("close", "tp 120 65 0", "tick 1200");
        assertEquals(4, within(240, 0, 0, 8), "holding at Beta's town hall");
        // A radius of 0.5 around the spot where Beta's villager was summoned must hold no
        // villager.
        assertEquals(0, within(245, 4, 0, 0.5), "Beta's resident is dead");
    }
}
