/*
 * Plays blueprint jobs through the shared console from Play, each test in a fresh game folder. One
 * test loads blueprints from a data pack written into the world before launch. Another captures a
 * selected cube, orders it built under the different refusals and deletes it. The last drives the
 * catalogue screen to page, filter, bind a blueprint to the item and delete one with a
 * confirmation.
 */
package mc.mental.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import mc.mental.Play;
import mc.mental.item.BlueprintItem;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blueprints from data packs, {@code /blueprint} and the catalogue, played from the console. */
class BlueprintJobsTest extends Play {
    @TempDir
    Path gameDir;

    @Test
    void dataPackBlueprintsLoadAndAMalformedOneIsSkipped() throws IOException {
        Path pack = gameDir.resolve("world/datapacks/extra");
        Path dir = pack.resolve("data/extra/settlement_blueprints");
        Files.createDirectories(dir);
        // The pack's metadata must exist before launch for the folder to be read as a data pack.
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":81,\"description\":\"x\"}}");
        // A valid 1x1x1 plan: one palette letter mapped to planks, one layer holding it.
        Files.writeString(dir.resolve("shed.json"), "{\"name\":\"shed\",\"size\":[1,1,1],\"palette\":{\"P\":"
                + "\"minecraft:oak_planks\"},\"layers\":[[\"P\"]]}");
        // Truncated JSON: loading must skip this file and still load the rest.
        Files.writeString(dir.resolve("broken.json"), "{\"name\":\"broken\",\"size\":[");
        launch(gameDir);
        String list = run("/blueprint list");
        // The built-in town hall must still be listed next to the pack's plan.
        assertTrue(list.contains("extra:shed  1x1x1") && list.contains("village-master:town_hall"), list);
        assertFalse(list.contains("broken"), list);
    }

    @Test
    void captureListBuildAndDelete() {
        launch(gameDir);
        // Capturing needs a surveyor's rod selection first.
        assertTrue(run("/blueprint capture hut").contains("Select an area with the Surveyor's Rod first."));
        selectCube();
        String captured = run("/blueprint capture hut");
        // The selected 3x3x3 plank cube gives 27 blocks.
        assertTrue(captured.contains("Captured the blueprint village-master-captured:hut: 27 blocks"), captured);
        assertTrue(Files.exists(gameDir.resolve("world/datapacks/village-master-blueprints/data/village-master-captured"
                + "/settlement_blueprints/hut.json")));
        assertTrue(run("/blueprint list").contains("village-master-captured:hut  3x3x3"));

        String hut = "/blueprint build village-master-captured:hut";
        assertTrue(run(hut).contains("You are not standing in a settlement."));
        // Elm is founded at the origin, and the stone is placed inside the hut's footprint.
        run("tp 0 65 0", "/settlement found \"Elm\"", "setblock 1 65 1 minecraft:stone");
        assertTrue(run(hut).contains("1 blocks are in the way."));
        run("setblock 1 65 1 minecraft:air");
        // A clear site is ordered and needs one material per captured block.
        assertTrue(run(hut).contains("hut ordered in Elm: 27 materials are needed."));
        // A second order is refused while the first is pending.
        assertTrue(run(hut).contains("This settlement is already building something."));
        // At the world's edge the footprint reaches past the loaded world.
        run("tp 29999999 65 0", "/settlement found \"Edge\"");
        assertTrue(run(hut).contains("The building site is not loaded."));

        // Only captured blueprints can be deleted; the built-in one is refused.
        assertTrue(run("/blueprint delete village-master:town_hall").contains("Could not delete the blueprint"));
        assertTrue(run("/blueprint delete village-master-captured:hut").contains("Deleted the blueprint"));
        assertFalse(run("/blueprint list").contains("hut"));
    }

    @Test
    void catalogueBindsTheItemAndDeletesACapturedPlan() {
        launch(gameDir);
        selectCube();
        // Six captures plus the built-in town hall make the 7 blueprints the catalogue counts.
        for (String name : new String[] {"hut", "shed_a", "shed_b", "shed_c", "shed_d", "shed_e"}) {
            run("/blueprint capture " + name);
        }
        run("give village-master:blueprint", "hold 1");
        // A plain use of the blank item reports it; sneaking opens the catalogue instead.
        assertTrue(run("use").contains("This blueprint is blank."));
        run("sneak on", "use");
        String screen = run("screen");
        assertTrue(screen.contains("BlueprintCatalogueScreen") && screen.contains("Page 1 of 2 (7 blueprints)"), screen);
        // A scroll of -1 pages forward.
        assertTrue(run("scroll -1", "screen").contains("Page 2 of 2"));
        // Typing filters the list by name.
        assertTrue(run("type hut", "screen").contains("Page 1 of 1 (1 blueprints)"));
        // Selections are rate-limited by game time, which each new world restarts at 0: step past other tests.
        assertTrue(run("tick 333", "click Use").contains("Blueprint set to hut."));
        assertEquals(Optional.of(class_2960.method_60655("village-master-captured", "hut")),
                BlueprintItem.blueprintOf(console.game().player().method_6047()));

        // Each further selection waits 20 ticks for the rate limit; Delete only asks for
        // confirmation at first.
        run("tick 20", "use", "type shed_a", "click Delete");
        assertTrue(run("screen").contains("[Confirm]"));
        // The reply shows the name with the underscore as a space.
        assertTrue(run("tick 20", "click Confirm").contains("Deleted the blueprint shed a."));
        assertFalse(run("/blueprint list").contains("shed_a"));
    }
}
