/*
 * Checks the road feature in a running game. One test makes a villager walk east along a row of
 * dirt path and on across grass, and expects the RoadMovement speed modifier while it is on the
 * path and none after it leaves. The other asks a node maker for the cost of each block on a short
 * row running from path over plain ground to farmland, first for a villager and then for a zombie.
 * Each test launches its own game in a fresh temporary directory and passes command strings to run
 * to set blocks, summon mobs and advance ticks.
 */
package mc.mental.road;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import mc.mental.Play;

import net.minecraft.class_1322;
import net.minecraft.class_14;
import net.minecraft.class_1642;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_5134;
import net.minecraft.class_7;
import net.minecraft.class_9316;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoadTest extends Play {
    @TempDir
    Path dir;

    @Test
    void aVillagerOnADirtPathWalksFasterUntilItLeavesTheRoad() {
        Game game = launch(dir);
        // The path row covers x 0 to 8 at z 6, y 64, so the villager summoned at x 0, y 65 starts
        // on its first block.
        run("fill 0 64 6 8 64 6 minecraft:dirt_path", "summon villager 0 65 6");
        // The box holds both summon points; getFirst throws on an empty list, so a missing
        // villager fails here instead of later.
        class_1646 villager = game.world().method_8390(class_1646.class, new class_238(-9, 60, -3, 9, 70, 15), v -> true)
                .getFirst();
        // It walks east along the path and on across the grass.
        villager.method_18868().method_18878(class_4140.field_18445, new class_4142(new class_2338(16, 65, 6), 0.6F, 0));
        // After 20 ticks the villager should still be on the path, so the modifier must be
        // present; the position string shows where it stood if the check fails.
        run("tick 20");
        assertNotNull(speedBonus(villager), villager.method_19538().toString());
        // 100 more ticks let it pass x 8 and go on over the grass toward x 16, where the modifier
        // must be gone.
        run("tick 100");
        assertNull(speedBonus(villager), villager.method_19538().toString());
    }

    private static class_1322 speedBonus(class_1646 villager) {
        // Looks the modifier up by RoadMovement.SPEED_MODIFIER on the villager's attribute; null
        // means no road bonus is applied.
        return villager.method_5996(class_5134.field_23719).method_6199(RoadMovement.SPEED_MODIFIER);
    }

    @Test
    void aVillagersPathCostsMoreOffTheRoadAndMostOnFieldsButNotAZombies() {
        Game game = launch(dir);
        run("setblock 0 64 0 minecraft:dirt_path", "setblock 2 64 0 minecraft:farmland",
                "setblock 3 64 0 minecraft:farmland", "setblock 3 65 0 minecraft:wheat", "summon villager 0 65 3",
                "summon zombie 0 65 5");
        class_238 near = new class_238(-9, 60, -3, 9, 70, 15);
        // One node maker serves both mobs and is initialised for each in turn before its costs are
        // read.
        class_14 nodes = new class_14();
        nodes.init(new class_9316(game.world()), game.world().method_8390(class_1646.class, near, v -> true).getFirst());
        // Road at x 0 costs 0, plain ground at x 1 costs 1, and farmland at x 2 and farmland under
        // wheat at x 3 both cost 2.
        assertArrayEquals(new float[] {0, 1, 2, 2}, costs(nodes));
        nodes.init(new class_9316(game.world()), game.world().method_8390(class_1642.class, near, v -> true).getFirst());
        // The zombie pays nothing extra anywhere on the same row.
        assertArrayEquals(new float[] {0, 0, 0, 0}, costs(nodes));
    }

    /** The costs of the nodes the node maker gives for walking east along z = 0 from the road over grass to the field. */
    private static float[] costs(class_14 nodes) {
        float[] costs = new float[4];
        for (int x = 0; x < 4; x++) {
            // y 65 is the space just above the blocks set at y 64.
            costs[x] = nodes.method_62(x, 65, 0, 1, 65, class_2350.field_11034, class_7.field_12).field_43;
        }
        return costs;
    }
}
