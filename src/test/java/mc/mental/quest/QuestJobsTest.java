/*
 * Drives a launched game through commands to test the quest log end to end. boot() writes a
 * datapack of quest templates, one malformed, launches the game once, founds a settlement at the
 * origin and summons a villager of each profession plus two outside it. Every test shares that
 * game, so reputation, goodwill and active quests persist between tests, while fresh() resets only
 * the screen, the player's stance, position and held slot, and the inventory. Helpers find
 * villagers through the entities listing, open the log by sneak-using them, click after a throttle
 * wait, and send raw payloads the screen offers no button for.
 */
package mc.mental.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.mental.Play;
import mc.mental.client.quest.QuestScreen;
import mc.mental.network.QuestPayloads;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.host.Game;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The quest log as the player uses it: one game, a settlement at the origin, a resident of each profession. */
class QuestJobsTest extends Play {
    @TempDir
    static Path gameDir;
    static Game game;
    static Path quests;

    @BeforeAll
    static void boot() throws IOException {
        // The datapack has to be on disk before launch so the world loads its templates.
        Path pack = gameDir.resolve("world/datapacks/jobs");
        quests = Files.createDirectories(pack.resolve("data/village-master/villager_quests"));
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":81,\"description\":\"jobs\"}}");
        // The unfiltered bread quest goes to the unemployed only, so each profession's offer is certain.
        template("unemployed_bread", "Daily Bread", "[\"minecraft:none\"]", "bread", "");
        // The item string carries its own count of 2, which makes template() skip the default of
        // 4; extra adds a provided clock and a reward of a gold ingot, 3 reputation and 4
        // goodwill.
        template("fisher_paper", "Paper Run", "[\"minecraft:fisherman\"]", "paper\",\"count\":2",
                ",\"provides\":[{\"id\":\"minecraft:clock\"}],\"reward\":{\"items\":[{\"id\":\"minecraft:gold_ingot\"}],"
                        + "\"reputation\":3,\"goodwill\":4}");
        // Open to two professions but only from acquaintance, so the shepherd sees it as locked.
        template("fisher_friend", "Friend Job", "[\"minecraft:fisherman\",\"minecraft:shepherd\"]", "iron_ingot",
                ",\"tier\":\"acquaintance\"");
        // Deleted and replaced in the reload test.
        template("lib_old", "Old Book", "[\"minecraft:librarian\"]", "paper", "");
        // Has no item, count, description or professions; the reload test expects it to be
        // skipped.
        Files.writeString(quests.resolve("broken.json"), "{\"title\":\"Broken\",\"objective\":{\"type\":\"deliver\"}}");
        game = launch(gameDir);
        run("tp 0 65 0", "/settlement found \"Questvale\"");
        // Eight villagers at x = −4..3, z = 4; the empty last kind gives one without a profession,
        // which the entities listing shows as none.
        String[] kinds = {"farmer", "butcher", "mason", "cartographer", "fisherman", "shepherd", "librarian", ""};
        for (int i = 0; i < kinds.length; i++) {
            run("summon villager " + (i - 4) + " 65 4 " + kinds[i]);
        }
        // Villagers at x 400 and 402 stand outside the settlement and act as strangers once the
        // player teleports to 398.
        run("summon villager 400 65 0", "summon villager 402 65 0 farmer", "tick 40");
    }

    private static void template(String name, String title, String professions, String item, String extra)
            throws IOException {
        // When item already contains a count, its own quote and count close the item string,
        // otherwise ",count":4 is appended; extra is spliced in after the objective, so it must
        // begin with a comma.
        Files.writeString(quests.resolve(name + ".json"), "{\"title\":\"" + title + "\",\"description\":\"-\","
                + "\"professions\":" + professions + ",\"objective\":{\"type\":\"deliver\",\"item\":\"minecraft:"
                + item + (item.contains("count") ? "" : "\",\"count\":4") + "}" + extra + "}");
    }

    @BeforeEach
    void fresh() {
        // Closing first keeps a screen left open by the previous test from taking the commands
        // below.
        close();
        run("sneak off", "tp 0 65 0", "hold 8");
        // Counts slots by the inventory's own size so every slot is overwritten, leaving each test
        // a known inventory.
        for (int slot = 0; slot < game.player().method_31548().method_5439(); slot++) {
            game.player().method_31548().method_5447(slot, class_1799.field_8037);
        }
    }

    /** Looks at the first villager of this profession as {@code entities} numbers them. */
    private static void lookAt(String profession) {
        for (String line : run("entities").split("\n")) {
            // The trailing comma pins the match to the end of the profession name; the entity
            // number is the text before the first dot.
            if (line.contains("profession " + profession + ",")) {
                run("look villager " + line.substring(0, line.indexOf('.')));
                return;
            }
        }
        throw new AssertionError("no " + profession);
    }

    /** Sneak-uses the resident of this profession: its quest log. */
    private static String talkTo(String profession) {
        // Closing first and sneaking make use open the quest log instead of the trade screen;
        // sneak goes off again so later uses behave normally.
        close();
        lookAt(profession);
        return run("sneak on", "use", "sneak off", "screen");
    }

    /** Clicks a button of the quest log once the action throttle has passed. */
    private static String click(String label) {
        // Waiting before the click keeps two clicks in a row at least ten ticks apart.
        return run("tick 10", "click " + label, "screen");
    }

    private static UUID villager() {
        // The cast fails unless the quest log is the open screen, so call this only while the log
        // is shown.
        return ((QuestScreen) game.client().field_1755).overview().villager();
    }

    /** Sends what a client would send (the screen offers no button for it), then shows the answer. */
    private static String send(net.minecraft.class_8710 payload) {
        // Waits out the same throttle as click before sending.
        run("tick 10");
        ClientPlayNetworking.send(payload);
        return run("", "screen");
    }

    private static int goodwill() {
        // Reads the single settlement that boot() founds.
        return SettlementManager.get(game.server()).all().iterator().next().quests().goodwill();
    }

    @Test
    void theTradeScreenTabOpensTheQuestLog() {
        lookAt("farmer");
        // Without sneaking, using a farmer opens the trade screen, which offers a Quests tab.
        has(run("use", "screen"), "(class_492)", "[Quests] active");
        has(click("Quests"), "(QuestScreen)", "Farmer", "Stranger",
                "Toward Acquaintance: 0/3", "On Offer", "A Good Harvest", "Bring 16 × Wheat",
                "+1 standing", "[Accept] active");
        close();
        lookAt("butcher");
        run("use");
        has(click("Quests"), "Butcher", "Trouble at Night");

        close();
        // Teleports beside the villagers summoned outside the settlement.
        run("tp 398 65 0");
        lookAt("farmer");
        assertTrue(run("use", "tick 10", "click Quests").contains("[action bar] This villager does not live in a settlement."));
        assertFalse(run("screen").contains("(QuestScreen)"), "a stranger's trade screen stays");
    }

    @Test
    void usingAResidentOpensTheLogAndHoldsItStill() {
        // The shepherd has no eligible quest, while the acquaintance-only Friend Job shows as
        // locked.
        has(talkTo("shepherd"), "(QuestScreen)", "This villager has nothing to ask of you right now.",
                "Needs More Standing", "Friend Job", "Needs Acquaintance");

        close();
        lookAt("none");
        String page = run("use", "screen");
        has(page, "(QuestScreen)", "Daily Bread", "[Accept] active");
        // The unemployed villager's profession must show as readable text, not as a raw
        // translation key.
        assertFalse(page.contains("entity.minecraft.villager.none"), page);
        class_1646 resident = (class_1646) game.world().method_66347(villager());
        double x = resident.method_23317();
        double z = resident.method_23321();
        // Sets a brain memory pointing the resident at (3, 65, 20); after 100 ticks with the log
        // open its x and z must stay within 0.2.
        resident.method_18868().method_18878(class_4140.field_18445, new class_4142(new class_2338(3, 65, 20), 0.5f, 0));
        run("tick 100");
        assertEquals(z, resident.method_23321(), 0.2, "held while the page refreshes past one hold");
        assertEquals(x, resident.method_23317(), 0.2);
        run("close");
        // The same target after closing: within 20 ticks z must rise by more than 1.
        resident.method_18868().method_18878(class_4140.field_18445, new class_4142(new class_2338(3, 65, 20), 0.5f, 0));
        run("tick 20");
        assertTrue(resident.method_23321() > z + 1, "walks once the log is closed");
        // Puts the resident back so later tests find it where it was summoned.
        resident.method_5808(x, 65, z, 0f, 0f);

        run("tp 398 65 0");
        lookAt("none");
        run("use");
        assertNull(game.client().field_1755, "a villager of no settlement has nothing to say");
    }

    @Test
    void acceptHandInAbandonAndRankUpOnADelivery() {
        talkTo("fisherman");
        UUID fisherman = villager();
        // Before accepting, hand-in and abandon are refused, and the librarian's template cannot
        // be accepted from the fisherman.
        has(send(new QuestPayloads.AbandonQuest(fisherman)), "You have no quest from this villager.");
        has(send(new QuestPayloads.TurnIn(fisherman)), "You have no quest from this villager.");
        has(send(new QuestPayloads.AcceptQuest(fisherman, class_2960.method_60655("village-master", "lib_old"))),
                "This villager has no quest for you right now.");

        // Accepting Paper Run hands over the provided clock; Hand In stays inactive until two
        // paper are carried.
        has(click("Accept"), "Quest accepted.", "In Progress", "Paper Run", "Carrying 0 of 2",
                "You do not carry what was asked for yet.", "[Hand In] inactive", "[Abandon] active");
        assertTrue(run("inv").contains("1 minecraft:clock"), "the provided clock");
        run("give minecraft:paper 3");
        // Three paper are held, yet progress reads 2 of 2.
        has(run("tick 25", "screen"), "Carrying 2 of 2", "[Hand In] active");

        // The reward's 3 reputation reaches Acquaintance, shown as 3 of the 8 needed for Friend,
        // and unlocks Friend Job.
        has(click("Hand In"), "Quest completed!", "Acquaintance", "Toward Friend: 3/8",
                "Friend Job", "[Acquaintance]");
        // Two of the three paper were taken, leaving one.
        has(run("inv"), "1 minecraft:gold_ingot", "1 minecraft:paper");
        assertEquals(4, goodwill());

        has(click("Accept"), "Friend Job", "[Abandon] active");
        // Abandoning costs one standing: 3 drops to 2, below the 3 acquaintance needs, so Friend
        // Job gives way to Paper Run.
        has(click("Abandon"), "Quest abandoned.", "Toward Acquaintance: 2/3", "Paper Run");

        // Once a game day the settlement's goodwill drops by one.
        close();
        // Moves time to five ticks before the next day boundary: at 30,100 the remainder is 6,100,
        // so it advances 17,895 to 47,995, and the next ten ticks cross 48,000 once.
        game.world().advanceTime(24_000 - game.world().method_8510() % 24_000 - 5);
        run("tick 10");
        assertEquals(3, goodwill());
        // The second ten ticks stay within the same day, so goodwill must not drop again.
        run("tick 10");
        assertEquals(3, goodwill());
    }

    @Test
    void huntCountsKillsThroughDeath() {
        has(talkTo("butcher"), "Trouble at Night");
        has(click("Accept"), "Hunt 3 × Zombie", "0 / 3", "You have not hunted enough yet.");
        // Hand-in before any kill is refused and the quest stays in progress.
        has(send(new QuestPayloads.TurnIn(villager())), "You have not hunted enough yet.", "In Progress");
        close();
        run("give minecraft:iron_sword", "hold 0");
        for (int i = 0; i < 3; i++) {
            run("summon zombie -3 65 -3");
            // Four sword hits must kill each zombie; each dies before the next is summoned, so
            // zombie() finds the new one.
            String hits = run("look zombie " + zombie(), "attack", "attack", "attack", "attack");
            assertTrue(hits.contains("(killed)"), hits);
        }
        has(talkTo("butcher"), "3 / 3", "[Hand In] active");
        has(click("Hand In"), "Quest completed!");
        assertTrue(run("inv").contains("3 minecraft:emerald"));
    }

    private static String zombie() {
        for (String line : run("entities").split("\n")) {
            if (line.contains("minecraft:zombie")) {
                return line.substring(0, line.indexOf('.'));
            }
        }
        throw new AssertionError("no zombie");
    }

    @Test
    void settlementWorkIsMeasuredOnTheSettlement() {
        has(talkTo("mason"), "A Roof for Everyone");
        has(click("Accept"), "0 / 1", "The settlement is not there yet.", "[Hand In] inactive");
        close();
        // Builds a 7×4×7 oak box over x 4..10, y 65..68, z −14..−8, hollows x 5..9, y 65..67, z
        // −13..−9, sets a door in the z −14 wall and a bed inside, registers it as a residence
        // with the surveyor's rod, then waits 100 ticks.
        run("fill 4 65 -14 10 68 -8 minecraft:oak_planks", "fill 5 65 -13 9 67 -9 minecraft:air",
                "setblock 7 65 -14 minecraft:oak_door[half=lower]", "setblock 7 66 -14 minecraft:oak_door[half=upper]",
                "setblock 6 65 -12 minecraft:red_bed[part=foot,facing=south]",
                "setblock 6 65 -11 minecraft:red_bed[part=head,facing=south]",
                "give village-master:surveyors_rod", "hold 0", "sneak on", "look 6 65 -12", "use", "sneak off",
                "click Register Residence", "close", "hold 8", "tick 100");
        has(talkTo("mason"), "1 / 1", "[Hand In] active");
        has(click("Hand In"), "Quest completed!");
    }

    @Test
    void cartographyJudgesTheHeldMap() {
        has(talkTo("cartographer"), "Chart the Far Lands");
        String accepted = click("Accept");
        Matcher target = Pattern.compile("Target: (-?\\d+), (-?\\d+)").matcher(accepted);
        // A map covers a fixed 128-block square; a target near its edge cannot show explored around it.
        while (!target.find() || nearEdge(target.group(1)) || nearEdge(target.group(2))) {
            click("Abandon");
            target = Pattern.compile("Target: (-?\\d+), (-?\\d+)").matcher(accepted = click("Accept"));
        }
        has(accepted, "Hold a filled map in your hand.");
        close();
        // The map held here was filled at the origin and does not cover the target.
        run("give minecraft:map 2", "hold 0", "tp ~ ~ ~", "use", "hold 1");
        has(talkTo("cartographer"), "That map does not reach the place.");
        close();
        // Filling the map in slot 0 at the target itself and coming back makes the held map
        // acceptable.
        run("tp " + target.group(1) + " 65 " + target.group(2), "hold 0", "use", "tp 0 65 0");
        has(talkTo("cartographer"), "Everything is ready: hand it in.");
        has(click("Hand In"), "Quest completed!");
        assertTrue(run("inv").contains("4 minecraft:emerald"));
    }

    private static boolean nearEdge(String coordinate) {
        // Takes the coordinate's offset from the middle of its 128-block cell, −64..63, and
        // rejects more than 59: 0 gives 0, while 190 gives (254 mod 128) − 64 = 62, too near.
        return Math.abs(Math.floorMod(Integer.parseInt(coordinate) + 64, 128) - 64) > 59;
    }

    @Test
    void templatesAreReplacedOnEveryReloadAndMalformedOnesSkipped() throws IOException {
        // The malformed template never reaches the registry.
        assertTrue(QuestTemplates.get(class_2960.method_60655("village-master", "broken")).isEmpty());
        has(talkTo("librarian"), "Old Book");
        has(click("Accept"), "Quest accepted.");

        Files.delete(quests.resolve("lib_old.json"));
        template("lib_new", "New Book", "[\"minecraft:librarian\"]", "paper", "");
        // After the reload the active Old Book quest no longer resolves, so hand-in reports it
        // gone and the librarian offers New Book.
        game.reloadDataPacks();
        has(send(new QuestPayloads.TurnIn(villager())), "This quest no longer exists.", "New Book",
                "[Accept] active");
        // The deleted template is gone from all() entirely, not just from the offers.
        assertEquals(List.of(), QuestTemplates.all().stream()
                .filter(e -> e.getKey().method_12832().equals("lib_old")).toList());
    }
}
