package mc.mental.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mc.mental.settlement.SettlementManager;

import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3481;
import net.minecraft.host.Console;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worker professions, run from the console in a settlement with surveyed buildings. */
class LabourJobsTest {
    @TempDir
    Path dir;
    private Game game;
    private Console console;

    /** Founds a settlement at the origin with {@code villagers} residents next to it. */
    private void found(int villagers) {
        game = Game.start(dir);
        console = new Console(game);
        run("/settlement found \"Oak\"");
        for (int i = 0; i < villagers; i++) {
            run("summon villager " + (2 + i) + " 65 0");
        }
        run("give village-master:surveyors_rod", "hold 0");
    }

    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(console.execute(line)).append('\n');
        }
        return out.toString();
    }

    /** Surveys the box with the rod and registers it as {@code type} on the survey screen. */
    private void register(String from, String to, String type) {
        String survey = run("tick 6", "look " + from, "use", "tick 6", "look " + to, "use", "screen");
        assertTrue(run("click Register " + type).contains("Clicked"), survey);
        run("close");
    }

    /** Puts stacks into the chest at {@code pos}, as a player filling it would. */
    private void stock(class_2338 pos, class_1799... stacks) {
        class_1263 chest = (class_1263) game.world().method_8321(pos);
        for (int i = 0; i < stacks.length; i++) {
            chest.method_5447(i, stacks[i]);
        }
    }

    private String block(int x, int y, int z) {
        return run("block " + x + " " + y + " " + z);
    }

    @Test
    void lumberjackFellsABigTreeLogByLogAndKeepsThePlan() {
        found(1);
        run("fill 5 65 5 5 69 5 minecraft:oak_log", "fill 10 65 5 10 66 5 minecraft:oak_log",
                "setblock 8 65 2 minecraft:chest");
        register("3 64 1", "12 70 8", "Logging Zone");
        boolean topFirst = false;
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
        game = Game.start(dir);
        assertEquals(List.of(JobType.LUMBERJACK), SettlementManager.get(game.server()).all().iterator().next()
                .labour().assignments().stream().map(a -> a.job()).toList());
    }

    @Test
    void farmerHarvestsReplantsTillsAndDeliversWheat() {
        found(1);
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
        assertTrue(block(-6, 65, 4).matches("(?s).*2 minecraft:wheat[],].*"), "wheat delivered as produce");
        assertTrue(run("entities").contains("minecraft:wheat_seeds]"), "seeds kept");
    }

    @Test
    void foresterPlantsSpacedSaplingsAndStoresTheSurplus() {
        found(2);
        run("setblock 12 65 8 minecraft:oak_log", "setblock 3 65 8 minecraft:chest");
        stock(new class_2338(3, 65, 8), new class_1799(class_1802.field_17535, 2));
        register("3 64 1", "12 70 8", "Logging Zone");
        run("gamemode survival", "setblock 6 65 4 minecraft:oak_sapling", "break 6 65 4", "tick 600");
        // One sapling picked up, two taken from the pile: three planted, no two within the spacing.
        assertTrue(block(3, 65, 8).contains("contents: empty"));
        List<class_2338> saplings = saplings();
        assertEquals(3, saplings.size(), saplings.toString());
        for (class_2338 a : saplings) {
            for (class_2338 b : saplings) {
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

        run("setblock 4 65 -8 minecraft:chest", "setblock 8 65 -8 minecraft:chest");
        register("3 64 -9", "5 66 -7", "Granary");
        register("7 64 -9", "9 66 -7", "Market");
        stock(new class_2338(-8, 65, 8), new class_1799(class_1802.field_8861, 20));
        run("summon villager 5 65 0", "tick 600");
        assertTrue(block(4, 65, -8).contains("minecraft:wheat]"), "then to the granary");
        assertTrue(block(8, 65, -8).contains("minecraft:wheat]"), "and on to the market stall");
        assertFalse(block(-8, 65, 8).contains("wheat"));
    }
}
