/*
 * Exercises the surveyor's rod in one game shared by all tests, with the settlement Surv founded
 * at the origin. Each test builds its own room in a separate spot, selects or detects it with the
 * rod and reads the SurveyScreen's survey. send bypasses the screen's disabled buttons by posting
 * register payloads directly, so the server's own refusals are checked. The before-each reset must
 * run so a corner or screen left by one test does not leak into the next.
 */
package mc.mental.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import mc.mental.Play;
import mc.mental.client.survey.SurveyScreen;
import mc.mental.item.BlueprintItem;
import mc.mental.network.BuildingPayloads;
import mc.mental.placement.PlacementIssue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3341;
import net.minecraft.host.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The surveyor's rod as the player uses it: one game, a settlement at the origin, one room per test. */
class SurveyorJobsTest extends Play {
    @TempDir
    static Path gameDir;
    static Game game;

    @BeforeAll
    static void boot() {
        game = launch(gameDir);
        // The rod is held with hold 0 and the charter with hold 1 in the tests below.
        run("tp 0 65 0", "/settlement found \"Surv\"", "give village-master:surveyors_rod",
                "give village-master:town_hall_charter");
    }

    /** Each test starts at the origin, rod in hand, standing, with no screen and no pending corner. */
    @BeforeEach
    void fresh() {
        // A previous test may have left a screen open, which would take the next inputs.
        close();
        // Sneak-use in the air clears any pending corner, as the first test shows.
        run("op on", "tp 0 65 0", "hold 0", "sneak on", "use", "sneak off", "tick 5");
    }

    /** A planked, roofed 7 x 7 room at x..x+6, z..z+6 (walls from y 65 to the roof at 68), its door at x+3 z. */
    private static void room(int x, int z, boolean bed) {
        // The second fill hollows x+1..x+5, y 65..67, leaving the walls and a roof at y 68 over
        // the ground.
        run("fill " + x + " 65 " + z + " " + (x + 6) + " 68 " + (z + 6) + " minecraft:oak_planks",
                "fill " + (x + 1) + " 65 " + (z + 1) + " " + (x + 5) + " 67 " + (z + 5) + " minecraft:air",
                "setblock " + (x + 3) + " 65 " + z + " minecraft:oak_door[half=lower]",
                "setblock " + (x + 3) + " 66 " + z + " minecraft:oak_door[half=upper]");
        if (bed) {
            run("setblock " + (x + 2) + " 65 " + (z + 2) + " minecraft:red_bed[part=foot,facing=south]",
                    "setblock " + (x + 2) + " 65 " + (z + 3) + " minecraft:red_bed[part=head,facing=south]");
        }
    }

    private static BuildingPayloads.Survey survey() {
        // Only valid while a SurveyScreen is open; any other screen fails the cast.
        return ((SurveyScreen) game.client().field_1755).survey();
    }

    private static List<String> issues(BuildingType type) {
        // Throws if the survey has no validation for the type.
        return survey().validations().stream().filter(v -> v.type() == type).findFirst().orElseThrow()
                .issues().stream().map(PlacementIssue::translationKey).toList();
    }

    /** Sends what a client would send (the screen disables these buttons), then shows the answer. */
    private static String send(BuildingPayloads.Register payload) {
        run("tick 5");
        ClientPlayNetworking.send(payload);
        // The empty line's output is kept with the screen dump, where the server's answer is
        // looked for.
        return run("", "screen");
    }

    @Test
    void selectTheCornersWithALiveBoxThenClearOrOverreach() {
        room(4, 4, true);
        // With one corner set, the box follows the look target: 24 vertices are its 12 edges.
        String first = run("look 4 64 4", "use", "look 10 68 10", "hud");
        assertTrue(first.contains("First corner set at 4, 64, 4."), first);
        assertTrue(first.contains("world overlays: lines 24 vertices"), first);
        assertFalse(run("hold 8", "hud").contains("world overlays: lines"), "no box without the rod");

        String screen = run("hold 0", "use", "screen");
        // Corners 4 64 4 and 10 68 10 make 7 x 5 x 7; the door counts as the one entrance.
        has(screen, "(SurveyScreen)", "7 x 5 x 7", "In Surv", "Marked", "text: 1/1", "No problems",
                "[Register Residence] active", "[Register Warehouse] inactive");
        assertEquals(new class_3341(4, 64, 4, 10, 68, 10), survey().bounds());
        assertEquals(1, survey().counts().entrances());

        run("close", "look -70 64 0", "use");
        // From x -70 to 70 is 141 blocks wide, which is refused.
        assertTrue(run("look 70 64 0", "use").contains("The selection is too large"));

        run("look 4 64 4", "use", "sneak on", "tp ~ ~ ~");
        assertTrue(run("use").contains("[action bar] Selection cleared."), "sneak-use in the air");
        // The new first corner proves the old one was cleared.
        assertTrue(run("sneak off", "look 10 68 10", "use").contains("First corner set at 10, 68, 10."));
    }

    @Test
    void sneakUseABedOrADoorDetectsTheRoom() {
        room(20, 4, true);
        run("sneak on", "look 22 65 6", "use");
        assertTrue(run("screen").contains("Detected"));
        // Detection includes the ground layer at y 64 under the room's floor.
        assertEquals(new class_3341(20, 64, 4, 26, 68, 10), survey().bounds());
        assertEquals(1, survey().counts().beds());

        run("close", "look 23 66 4", "use");
        // The same room is found from the door's upper half at y 66.
        assertEquals(new class_3341(20, 64, 4, 26, 68, 10), survey().bounds(), "from the door's upper half");

        run("close", "setblock 40 65 4 minecraft:red_bed[part=foot,facing=south]",
                "setblock 40 65 5 minecraft:red_bed[part=head,facing=south]");
        // A bed with no walls around it gives no room.
        assertTrue(run("look 40 65 4", "use").contains("No closed room found there"), "an open bed");
    }

    @Test
    void registerFromTheScreenThenUnregister() {
        room(4, 20, true);
        run("sneak on", "look 6 65 22", "use", "sneak off");
        String registered = run("click Register Residence", "screen");
        assertTrue(registered.contains("Registered a Residence in Surv."), registered);
        assertTrue(registered.contains("Registered as a Residence"), registered);

        String unregistered = run("tick 5", "click Unregister", "screen");
        assertTrue(unregistered.contains("Unregistered the Residence."), unregistered);
        // Unregistering makes the register button active again.
        assertTrue(unregistered.contains("[Register Residence] active"), unregistered);
    }

    @Test
    void registeringRefusesMissingNeedsOverlapsStrangersAndTheWild() {
        room(20, 20, false);
        run("sneak on", "look 23 65 20", "use");
        assertTrue(issues(BuildingType.RESIDENCE).contains("building.village-master.issue.needs_bed"));
        assertTrue(run("screen").contains("[Register Residence] inactive"));
        class_3341 bedless = survey().bounds();
        // The disabled button is bypassed, so the server must refuse on its own.
        assertTrue(send(new BuildingPayloads.Register(bedless, BuildingType.RESIDENCE))
                .contains("Cannot register: Needs a bed."));

        room(36, 20, true);
        run("close", "look 38 65 22", "use", "tick 5", "click Register Residence");
        // Shifted one block in x, this box overlaps the room just registered at 36..42.
        assertTrue(send(new BuildingPayloads.Register(new class_3341(37, 64, 20, 43, 68, 26), BuildingType.RESIDENCE))
                .contains("The building overlaps a registered residence"));

        room(52, 20, true);
        // Without op the player may not administer the settlement.
        run("close", "op off", "look 54 65 22", "use");
        assertFalse(survey().canAdminister());
        assertTrue(run("screen").contains("[Register Residence] inactive"));
        assertTrue(send(new BuildingPayloads.Register(survey().bounds(), BuildingType.RESIDENCE))
                .contains("You are not allowed to manage this settlement."));

        // At x 300 no settlement covers the room.
        run("close", "op on", "tp 300 65 -4");
        room(300, 0, true);
        run("look 302 65 2", "use");
        assertTrue(run("screen").contains("Outside any settlement"));
        assertEquals("building.village-master.issue.no_settlement", issues(BuildingType.RESIDENCE).getFirst());
        assertTrue(send(new BuildingPayloads.Register(survey().bounds(), BuildingType.RESIDENCE))
                .contains("This is not inside a settlement."));
    }

    @Test
    void theTownHallCannotBeUnregistered() {
        // The charter founds a settlement at x 3000, then the rod selects the box 2994..3006,
        // 64..70, -13..-1 around its town hall.
        run("tp 3000 65 0", "hold 1", "use", "look 3000 64 -10", "use", "hold 0", "look 2994 64 -13", "use",
                "look 3006 70 -1", "use");
        String screen = run("screen");
        assertTrue(screen.contains("Registered as a Town Hall") && screen.contains("[Unregister] inactive"), screen);
        BuildingPayloads.Survey townHall = survey();
        run("tick 5");
        // Posted directly, since the Unregister button is inactive.
        ClientPlayNetworking.send(new BuildingPayloads.Unregister(townHall.settlement().orElseThrow(),
                townHall.existing().orElseThrow().buildingId()));
        assertTrue(run("", "screen").contains("This building cannot be removed."));
    }

    @Test
    void captureTheSurveyIntoABlueprint() {
        room(4, 36, false);
        run("sneak on", "look 7 65 36", "use", "type Hut");
        // Capture needs a blueprint item in the inventory.
        assertTrue(run("click Capture").contains("Carry a Blueprint to capture into."), "no blueprint item");

        run("give village-master:blueprint", "tick 10", "look 7 65 36", "use", "type Hut");
        String captured = run("click Capture");
        assertTrue(captured.contains("Captured the blueprint Hut"), captured);
        assertTrue(captured.contains("The blueprint Hut is ready to use."), captured);
        // The first stack with a bound blueprint holds the lowercased id of the name Hut.
        assertEquals("village-master-captured:hut", game.player().method_31548().method_67533().stream()
                .filter(s -> !BlueprintItem.blueprintOf(s).isEmpty()).findFirst()
                .flatMap(BlueprintItem::blueprintOf).orElseThrow().toString());
        assertTrue(run("/blueprint list").contains("village-master-captured:hut"));
    }
}
