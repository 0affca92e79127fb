package mc.mental.road;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.class_1322;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_5134;
import net.minecraft.host.Console;
import net.minecraft.host.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RoadTest {
    @TempDir
    Path dir;

    @Test
    void aVillagerOnADirtPathWalksFasterUntilItLeavesTheRoad() {
        Game game = Game.start(dir);
        Console console = new Console(game);
        console.execute("fill 0 64 6 8 64 6 minecraft:dirt_path");
        console.execute("summon villager 0 65 6");
        class_1646 villager = game.world().method_8390(class_1646.class, new class_238(-9, 60, -3, 9, 70, 15), v -> true)
                .getFirst();
        // It walks east along the path and on across the grass.
        villager.method_18868().method_18878(class_4140.field_18445, new class_4142(new class_2338(16, 65, 6), 0.6F, 0));
        console.execute("tick 20");
        assertNotNull(speedBonus(villager), villager.method_19538().toString());
        console.execute("tick 100");
        assertNull(speedBonus(villager), villager.method_19538().toString());
    }

    private static class_1322 speedBonus(class_1646 villager) {
        return villager.method_5996(class_5134.field_23719).method_6199(RoadMovement.SPEED_MODIFIER);
    }
}
