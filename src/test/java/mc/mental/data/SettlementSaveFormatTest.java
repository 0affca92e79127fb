/*
 * Tests the settlement save format directly on tag trees, without starting a game. saved founds
 * settlements 100 blocks apart in a new registry and writes them out. The first test raises
 * data_version past CURRENT_VERSION and checks that the loaded data is read-only and empty, that
 * founding is refused, and that it encodes back to the same root. The second corrupts records and
 * checks that only valid records with unique ids load, while the others are kept word for word in
 * a quarantine that survives another write and read.
 */
package mc.mental.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementRegistry;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2519;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettlementSaveFormatTest {

    /**
     * Each name is founded at x = 100·i with radius 16, Rules(8, 64) and random ids, and is
     * written with an empty quarantine.
     */
    private static class_2487 saved(String... names) {
        SettlementRegistry registry = new SettlementRegistry();
        for (int i = 0; i < names.length; i++) {
            registry.found(new SettlementRegistry.FoundingRequest(names[i], Optional.empty(),
                    class_2960.method_60656("overworld"), new class_2338(100 * i, 64, 0), 16, 0L),
                    new SettlementRegistry.Rules(8, 64), UUID::randomUUID);
        }
        return SettlementSaveFormat.write(registry, List.of());
    }

    @Test
    void aNewerVersionLocksReadOnlyAndWritesBackTheRawTag(@TempDir Path dir) {
        class_2487 root = saved("Oakton");
        root.method_10569("data_version", SettlementSaveFormat.CURRENT_VERSION + 1);
        root.method_10566("future_field", new class_2519("kept"));
        // Reads the tag through the codec the saved data type provides.
        SettlementSavedData data = SettlementSavedData.TYPE.codec().parse(class_2509.field_11560, root).getOrThrow();
        assertTrue(data.isReadOnly());
        assertEquals(0, data.registry().size());

        // A server on the temp directory lets SettlementManager find the read-only data placed in
        // the world's saved-data storage.
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = server.method_30002();
        world.method_17983().set(SettlementSavedData.TYPE, data);
        assertEquals(Optional.of(SettlementError.of(SettlementError.Kind.DATA_READ_ONLY)), SettlementManager.get(server)
                .found(world, new class_2338(0, 64, 0), "Elm", Optional.empty(), 32).failureError());
        // Encoding gives back the original root, with the raised version and the future field
        // intact.
        assertEquals(root, SettlementSavedData.TYPE.codec().encodeStart(class_2509.field_11560, data).getOrThrow());
    }

    @Test
    void badRecordsAndDuplicateIdsAreQuarantinedVerbatimAndSaved() {
        class_2487 root = saved("Oakton", "Elm");
        class_2499 settlements = root.method_68569("settlements");
        // A copy of Elm's record with a status that is not valid.
        class_2487 bad = (class_2487) settlements.get(1).method_10707();
        bad.method_10566("status", new class_2519("bogus"));
        // A copy of Oakton's record renamed Twin; it keeps Oakton's id, so it is a duplicate.
        class_2487 duplicate = (class_2487) settlements.get(0).method_10707();
        duplicate.method_10566("name", new class_2519("Twin"));
        settlements.set(1, bad);
        settlements.add(duplicate);
        // A bare string is not a record; it is expected back wrapped under "raw".
        settlements.add(new class_2519("junk"));
        class_2487 junk = new class_2487();
        junk.method_10566("raw", new class_2519("junk"));

        SettlementRegistry registry = new SettlementRegistry();
        SettlementSaveFormat.ReadResult result = SettlementSaveFormat.read(root, registry);
        assertEquals(List.of("Oakton"), registry.all().stream().map(Settlement::name).toList());
        // Only Oakton loads; the quarantine keeps the order of appearance: the bad record, the
        // duplicate, then the wrapped string.
        assertEquals(new SettlementSaveFormat.ReadResult(List.of(bad, duplicate, junk), Optional.empty()), result);

        SettlementRegistry reloaded = new SettlementRegistry();
        // Writing the quarantine back and reading again gives the same list and still one
        // settlement.
        assertEquals(result.quarantine(), SettlementSaveFormat.read(
                SettlementSaveFormat.write(registry, result.quarantine()), reloaded).quarantine());
        assertEquals(1, reloaded.size());
    }
}
