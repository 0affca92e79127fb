/*
 * Plays one game from founding to war through the settlement screen opened at the foundation core,
 * with the tests run in their declared order so each one builds on the world the earlier ones
 * left. found launches once, founds a rival named Beta 400 blocks east, and then founds the
 * player's own settlement through charter. open, send and survey are the steps the tests share.
 * Later tests depend on earlier state: the rename to Oakton, the warehouse chest registered while
 * cancelling, and the upgrade that brings the Military tab. The last test quits, empties every
 * settlement's members in the save and relaunches, so the player sees the screen as an outsider.
 */
package mc.mental.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;

import mc.mental.Play;
import mc.mental.military.MilitaryStance;
import mc.mental.network.SettlementScreenPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The settlement screen at the foundation core, played in one game from founding to war. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettlementScreenTest extends Play {
    @TempDir
    static Path dir;

    @BeforeAll
    static void found() {
        launch(dir);
        // Beta exists from the start, so it is a taken name for the rename test and later the
        // neighbour that war is declared on.
        run("tp 400 65 0", "/settlement found \"Beta\"", "tp 0 65 0");
        charter("0 64 10");
        // Gives the rod that survey uses in later tests.
        run("give village-master:surveyors_rod", "hold 2");
    }

    /** Uses the foundation core (at the town hall anchor) with an empty hand. */
    private static String open(String... then) {
        // Slot 8 is held as the empty hand, and 0 65 7 is the core, so every test opens the same
        // screen.
        run("hold 8", "look 0 65 7", "use");
        // The extra commands run with the screen open and their joined output is returned, so
        // callers can pass "screen" to get a dump at once.
        return run(then);
    }

    /** A payload the screen itself would not send as things stand, then a tick for the answer. */
    private static String send(Function<UUID, class_8710> payload) {
        // Reads the settlement id from the open screen, so a SettlementScreen must already be open
        // when this is called.
        UUID id = ((SettlementScreen) class_310.method_1551().field_1755).overview().id();
        // Waits ten ticks first, as the other tests do before a confirmation that could otherwise
        // come too soon.
        run("tick 10");
        // Sends the payload directly, past the screen's buttons, so the server's own refusal is
        // what gets checked.
        ClientPlayNetworking.send(payload.apply(id));
        // One tick lets the answer arrive before the screen is dumped.
        return run("tick 1", "screen");
    }

    /** Registers a building with the rod: two corners, then its type on the survey screen. */
    private static String survey(String from, String to, String type) {
        // Slot 0 is held for the rod; the twenty ticks let the survey screen open before its
        // Register button is clicked.
        return run("hold 0", "look " + from, "use", "look " + to, "use", "tick 20", "click Register " + type, "close");
    }

    @Test
    @Order(1)
    void openShowsHeaderTabsAndPagesAndRemovesAnOrphanCore() {
        String screen = open("screen");
        has(screen, "(SettlementScreen)", "text: Player's Settlement", "Approval 55%", "Building: Town Hall",
                "[Build] active", "[Households] active", "[Population] active", "[Jobs] active", "[Upgrades] active");
        // Military stays hidden at the first level; test 7 expects it to appear after the upgrade.
        assertFalse(screen.contains("[Military]"));
        has(run("click Households", "screen"), "text: Housed");
        has(run("click Population", "screen"), "text: Free beds");
        has(run("click Upgrades", "screen"), "Population: 0/6", "Warehouses: 0/1", "[Raise to Village] inactive");
        // A core placed with setblock is linked to no settlement, so using it removes it and
        // leaves air.
        run("close", "setblock 3 65 3 village-master:town_hall_foundation_core");
        has(run("hold 8", "look 3 65 3", "use", "block 3 65 3"),
                "Removed a foundation core that belongs to no settlement.", "3 65 3: minecraft:air");
    }

    @Test
    @Order(2)
    void refreshKeepsTheScreenCurrentAndATypedName() {
        // The name box opens holding the current name, so the typed text is appended; the villager
        // changes the count that a refresh should show.
        open("type  Town", "summon minecraft:villager 3 65 3");
        // 41 ticks cover at least one refresh: the count becomes 1 + 0, while the text typed
        // earlier is kept.
        has(run("tick 41", "screen"), "text: 1 + 0", "text field: 'Player's Settlement Town'");
        run("close");
    }

    @Test
    @Order(3)
    void renameChecksBlankAndTakenNames() {
        open("type x"); // focuses the name box
        // Twenty backspaces remove the 19 characters of "Player's Settlement" plus the typed x,
        // which leaves Rename inactive.
        for (int i = 0; i < 20; i++) {
            run("key BACKSPACE");
        }
        has(run("screen"), "text field: ''", "[Rename] inactive");
        // Beta was taken during setup.
        has(run("type Beta", "click Rename", "screen"), "The name Beta is already taken.");
        // Five backspaces remove the typed x and the four letters of Beta, so the box is empty
        // before Oakton is typed.
        run("tick 10", "type x", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "type Oakton");
        has(run("click Rename", "screen"), "Player's Settlement is now called Oakton.", "text: Oakton");
        run("close");
    }

    @Test
    @Order(4)
    void jobCapsSteerLabourPlanning() {
        // Delivers the missing materials and waits sixty ticks so a builder is working, giving the
        // Builder row a count to cap.
        run("/settlement debug fill \"Oakton\"", "tick 60");
        has(open("click Jobs", "screen"), "Builder\n  text: 1/1");
        // Minus and then plus in quick succession: the second click is refused with a slow-down
        // notice, so the cap stays at 0.
        has(run("click -", "click +", "screen"), "Slow down a little.", "Builder cap set to 0.");
        // After 100 ticks the builder count has followed the cap down to 0/0.
        has(run("tick 100", "screen"), "Builder\n  text: 0/0");
        has(run("tick 10", "click +", "screen"), "Builder cap set to 1.");
        run("close");
    }

    @Test
    @Order(5)
    void cancellingStopsABuildAndReturnsItsMaterials() {
        open();
        // The town hall is the only project at this point, and it refuses to be cancelled.
        has(send(SettlementScreenPayloads.CancelConstruction::new), "The Town Hall cannot be cancelled.");
        // debug build places the town hall; the chest at 20 65 20 is inside the warehouse surveyed
        // next and receives the returned materials.
        run("close", "/settlement debug build \"Oakton\"", "tick 300", "setblock 20 65 20 minecraft:chest");
        survey("19 65 19", "21 67 21", "Warehouse");
        // Captures a hut blueprint, orders it at 40 64 40, then uses five planks at the core so
        // the build has delivered materials to hand back.
        run("fill 30 65 30 32 66 32 minecraft:oak_planks", "give village-master:blueprint", "hold 0", "look 30 65 30",
                "use", "look 32 67 32", "use", "type Hut", "click Capture", "hold 1", "tp 40 65 38", "look 40 64 40",
                "use", "tick 3", "use", "tick 3", "tp 0 65 0", "give minecraft:oak_planks 5", "hold 2", "look 0 65 7",
                "use");
        has(open("click Build", "click Cancel", "screen"), "[Confirm] active");
        // The five planks reappear in the warehouse chest, and with no build left the Build tab is
        // gone.
        String cancelled = run("click Confirm", "screen", "block 20 65 20");
        has(cancelled, "its delivered materials went back to storage", "contents: [5 minecraft:oak_planks]");
        assertFalse(cancelled.contains("[Build]"));
        run("close");
    }

    @Test
    @Order(6)
    void theMilitiaIsLockedBelowLevelTwo() {
        open();
        // Changing the stance is refused while the town hall is at level 1.
        has(send(id -> new SettlementScreenPayloads.SetStance(id, MilitaryStance.DEFEND)),
                "The militia needs Town Hall level 2.");
        run("close");
    }

    @Test
    @Order(7)
    void upgradeNeedsRequirementsAndMaterials() {
        open("click Upgrades");
        has(send(SettlementScreenPayloads.Upgrade::new), "The settlement does not meet the requirements yet.");
        // Beds and doors along z 24 to 28, shared between the two residences surveyed next, toward
        // the upgrade's requirements.
        run("close", "fill 21 65 24 21 65 28 minecraft:red_bed[part=foot,facing=east]",
                "fill 22 65 24 22 65 28 minecraft:red_bed[part=head,facing=east]",
                "fill 19 65 24 19 65 28 minecraft:oak_door[half=lower]", "fill 19 66 24 19 66 28 minecraft:oak_door[half=upper]");
        survey("19 65 23", "23 67 25", "Residence");
        survey("19 65 27", "23 67 29", "Residence");
        // Five more villagers are added toward the population requirement.
        for (int i = 0; i < 5; i++) {
            run("summon minecraft:villager " + (6 + i) + " 65 12");
        }
        open("click Upgrades");
        has(send(SettlementScreenPayloads.Upgrade::new), "The warehouses do not hold the materials yet.");
        run("close", "give minecraft:cobblestone 64", "give minecraft:iron_ingot 8", "give minecraft:oak_planks 64");
        // Puts hotbar slots 2 to 4, holding the items just given, into the warehouse chest.
        for (int slot = 2; slot <= 4; slot++) {
            run("hold " + slot, "put 20 65 20");
        }
        // After the upgrade only five planks are left in the chest.
        has(open("click Upgrades", "tick 10", "click Raise", "screen", "block 20 65 20"),
                "Oakton has grown into a Village! Its territory now reaches 187 blocks.", "[Military] active",
                "contents: [5 minecraft:oak_planks]");
        run("close");
    }

    @Test
    @Order(8)
    void stanceNeedsACampAndWarTogglesWithANeighbour() {
        // Defend is inactive without a training camp, and sending the stance anyway returns the
        // server's reason.
        has(open("click Military", "screen"), "[Defend] inactive");
        has(send(id -> new SettlementScreenPayloads.SetStance(id, MilitaryStance.DEFEND)),
                "Register a training camp first.");
        run("close", "setblock 32 65 12 minecraft:chest");
        survey("30 65 10", "34 67 14", "Training Camp");
        has(open("click Military", "click Defend", "screen"), "Soldiers ordered: Defend.");
        // Ten ticks space each war and peace confirmation from the one before.
        has(run("tick 10", "click Declare War", "screen"), "War declared on Beta.");
        has(run("tick 10", "click Make Peace", "screen"), "Peace made with Beta.");
        run("close");
    }

    @Test
    @Order(9)
    void anOutsiderMayNotManageAndOnlySeesItClose() throws IOException {
        // Quits so that the save file is written before it is edited.
        run("quit");
        Path save = dir.resolve("world/data/village_master_settlements.json");
        JsonObject data = JsonParser.parseString(Files.readString(save)).getAsJsonObject();
        // Gives every settlement an empty members object, so the player belongs to none.
        data.getAsJsonArray("settlements").forEach(s -> s.getAsJsonObject().add("members", new JsonObject()));
        Files.writeString(save, data.toString());
        launch(dir);
        // With op off the player is neither an operator nor a member, so the rename is refused.
        has(open("op off", "type x", "click Rename", "screen"), "You are not allowed to manage this settlement.");
        // Out of view, no refresh replaces the answer; back in view, one does.
        has(run("tp 100 65 0", "tick 41", "screen"), "You are not allowed");
        assertFalse(run("tp 0 65 0", "tick 41", "screen").contains("You are not allowed"));
    }
}
