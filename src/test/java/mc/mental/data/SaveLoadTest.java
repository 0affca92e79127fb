/*
 * Checks persistence in three ways. A chartered settlement survives quitting and relaunching
 * unchanged. A save from a newer data version refuses changes and is written back with the same
 * JSON content. The config file is created with defaults, clamped when out of range, and left
 * alone when unreadable. summary gathers the parts of a settlement compared across the restart.
 */
package mc.mental.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mc.mental.Play;
import mc.mental.config.SettlementConfig;
import mc.mental.settlement.Settlement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world's settlements across a quit and a new start, and the config file. */
class SaveLoadTest extends Play {
    @TempDir
    Path gameDir;

    /**
     * A settlement founded with a charter is called Player's Settlement here.
     */
    private static Settlement settlement() {
        return settlement("Player's Settlement").orElseThrow();
    }

    /**
     * The two lists are compared with equals, so these values must compare by content; it throws
     * if there is no town hall project.
     */
    private static List<Object> summary(Settlement settlement) {
        return List.of(settlement.townHallPos(), settlement.residents().keySet(), settlement.landmarks(),
                settlement.townHallProject().orElseThrow().status(), settlement.townHallProject().orElseThrow().totalRequired());
    }

    @Test
    void theSettlementIsThereAfterQuittingAndStartingAgain() {
        launch(gameDir);
        // The bell and the farmer are placed before the charter is used, so a landmark and a
        // resident are part of what is saved.
        run("setblock 6 65 6 minecraft:bell", "summon minecraft:villager 8 65 8 farmer",
                "give village-master:town_hall_charter", "use", "look 3 64 0", "tick 5", "use");
        List<Object> before = summary(settlement());
        run("quit");

        launch(gameDir);
        assertEquals(before, summary(settlement()));
        assertEquals(1, settlement().landmarks().size());
        assertTrue(run("/settlement core \"Player's Settlement\"").contains("in place"));
    }

    @Test
    void aNewerSaveIsKeptButReadOnly() throws IOException {
        Path file = gameDir.resolve("world/data/village_master_settlements.json");
        Files.createDirectories(file.getParent());
        // A data_version above the current one, plus a field the code does not know.
        String raw = "{\"data_version\":99,\"settlements\":[],\"from_the_future\":\"kept\"}";
        Files.writeString(file, raw);

        launch(gameDir);
        assertTrue(run("/settlement found \"Oakton\"").contains("Settlement data is read-only; nothing was changed."));
        run("quit");
        // Comparing parsed JSON ignores formatting while showing that the version and the unknown
        // field were written back.
        assertEquals(JsonParser.parseString(raw), JsonParser.parseString(Files.readString(file)));
    }

    /** The main entry point loads the config once per process, at the first start; the test repeats that step. */
    @Test
    void theConfigIsWrittenReadBackClampedOrLeftAloneWhenUnreadable() throws IOException {
        launch(gameDir);
        Path file = gameDir.resolve("config/village-master.json");
        // System.err is swapped so the clamp warning can be captured; the finally block restores
        // it.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            Files.deleteIfExists(file);
            SettlementConfig.load();
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // 48 is the default written when no file exists.
            assertEquals(48, json.get("maxPlacementDistance").getAsInt());

            // 1000 lies outside [4, 256], so it is clamped to 256 and written back; 40 is in range
            // and applies to new settlements.
            json.addProperty("maxPlacementDistance", 1000);
            json.addProperty("initialSettlementRadius", 40);
            Files.writeString(file, json.toString());
            System.setErr(new PrintStream(log, true));
            SettlementConfig.load();
            System.setErr(err);
            assertTrue(log.toString().contains("maxPlacementDistance 1000 is outside [4, 256]; using 256"), log.toString());
            assertEquals(256, JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                    .get("maxPlacementDistance").getAsInt());
            assertTrue(run("/settlement found \"Oakton\"").contains("with a radius of 40 blocks"));

            // Truncated JSON: load keeps the default 48 and does not touch the file.
            Files.writeString(file, "{\"maxPlacementDistance\": ");
            SettlementConfig.load();
            assertEquals(48, SettlementConfig.get().maxPlacementDistance);
            assertEquals("{\"maxPlacementDistance\": ", Files.readString(file));
        } finally {
            System.setErr(err);
            Files.deleteIfExists(file);
            // Reloading with no file restores the defaults for later tests in the same process.
            SettlementConfig.load();
        }
    }
}
