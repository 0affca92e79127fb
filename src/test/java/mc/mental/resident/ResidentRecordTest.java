/*
 * Tests ResidentRecord's codec through JSON and NBT, and its check for meaningful changes. at()
 * fixes every field except the last known position, so the change checks isolate movement.
 */
package mc.mental.resident;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2509;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class ResidentRecordTest {
    private static final UUID ID = new UUID(11, 22);

    private static ResidentRecord at(int x, int y, int z) {
        return new ResidentRecord(ID, class_2960.method_60656("farmer"), 3, false,
                Optional.of(new class_2338(1, 64, 2)), Optional.empty(), new class_2338(x, y, z), 600L);
    }

    @Test
    void codecRoundTripsThroughJsonAndNbt() {
        ResidentRecord resident = at(-5, 70, 9);
        var json = ResidentRecord.CODEC.encodeStart(JsonOps.INSTANCE, resident).getOrThrow();
        assertEquals(resident, ResidentRecord.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        // The same codec must round-trip through NBT as well as JSON.
        var nbt = ResidentRecord.CODEC.encodeStart(class_2509.field_11560, resident).getOrThrow();
        assertEquals(resident, ResidentRecord.CODEC.parse(class_2509.field_11560, nbt).getOrThrow());
    }

    @Test
    void codecFillsDefaultsButRequiresAPosition() {
        JsonObject json = ResidentRecord.CODEC.encodeStart(JsonOps.INSTANCE, at(-5, 70, 9)).getOrThrow()
                .getAsJsonObject();
        JsonObject minimal = new JsonObject();
        // Only the entity id and position are kept; parsing must fill NO_PROFESSION, 1, false, two
        // empty optionals and time 0.
        minimal.add("entity", json.get("entity"));
        minimal.add("last_known_pos", json.get("last_known_pos"));
        assertEquals(new ResidentRecord(ID, ResidentRecord.NO_PROFESSION, 1, false, Optional.empty(),
                        Optional.empty(), new class_2338(-5, 70, 9), 0L),
                ResidentRecord.CODEC.parse(JsonOps.INSTANCE, minimal).getOrThrow());

        // Without a position the parse reports an error rather than a default.
        minimal.remove("last_known_pos");
        assertTrue(ResidentRecord.CODEC.parse(JsonOps.INSTANCE, minimal).error().isPresent());
    }

    @Test
    void movementCountsOnlyAcrossAHorizontalSectionBoundary() {
        ResidentRecord resident = at(-5, 70, 9);
        // Sections are 16 blocks wide: x −5 and −16 both lie in section −1, z 9 and 15 in section
        // 0, so only the height differs, and height is not compared.
        assertFalse(resident.hasMeaningfulChangesComparedTo(at(-16, 0, 15)));
        // x = 0 moves into section 0 from −1.
        assertTrue(resident.hasMeaningfulChangesComparedTo(at(0, 70, 9)));
        // z = 16 moves into section 1 from 0.
        assertTrue(resident.hasMeaningfulChangesComparedTo(at(-5, 70, 16)));
    }
}
