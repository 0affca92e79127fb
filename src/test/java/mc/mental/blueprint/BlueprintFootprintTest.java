/*
 * Pins the geometry of a blueprint footprint with width 5, height 3, depth 4 and entrance offset
 * 1, anchored at 100 64 200. It checks the box the footprint covers, where the entrance lands
 * under each rotation and mirror, and which entrance offsets the JSON codec accepts.
 */
package mc.mental.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

class BlueprintFootprintTest {
    private static final BlueprintFootprint FOOTPRINT = new BlueprintFootprint(5, 3, 4, 1);
    private static final class_2338 ANCHOR = new class_2338(100, 64, 200);

    /**
     * The box's six coordinates, in the order the expected lists give them.
     */
    private static List<Integer> corners(class_3341 box) {
        return List.of(box.method_35415(), box.method_35416(), box.method_35417(),
                box.method_35418(), box.method_35419(), box.method_35420());
    }

    @Test
    void boundsCenterOnTheAnchorAndSwapSidesWhenTurned() {
        // Width 5 spans -2..2; the even depth 4 spans -2..1.
        assertEquals(List.of(98, 64, 198, 102, 66, 201),
                corners(FOOTPRINT.bounds(ANCHOR, class_2470.field_11467, class_2415.field_11302)));
        // Turned by field_11463 the sides swap: the depth of 4 now spans x 99..102 (-1..2) and the
        // width of 5 spans z 198..202.
        assertEquals(List.of(99, 64, 198, 102, 66, 202),
                corners(FOOTPRINT.bounds(ANCHOR, class_2470.field_11463, class_2415.field_11302)));
    }

    @Test
    void entranceFollowsEachRotationAndMirror() {
        // Unturned, the entrance sits at x 100 + 1 and at z 202, one past the far z of 201, so it
        // lies just outside the box.
        assertEquals(new class_2338(101, 64, 202), FOOTPRINT.entrance(ANCHOR, class_2470.field_11467, class_2415.field_11302));
        assertEquals(new class_2338(98, 64, 201), FOOTPRINT.entrance(ANCHOR, class_2470.field_11463, class_2415.field_11302));
        assertEquals(new class_2338(99, 64, 198), FOOTPRINT.entrance(ANCHOR, class_2470.field_11464, class_2415.field_11302));
        assertEquals(new class_2338(102, 64, 199), FOOTPRINT.entrance(ANCHOR, class_2470.field_11465, class_2415.field_11302));
        // Mirror field_11300 moves the entrance to the near side (z 198), while field_11301 flips
        // the offset from +1 to -1 (x 99).
        assertEquals(new class_2338(101, 64, 198), FOOTPRINT.entrance(ANCHOR, class_2470.field_11467, class_2415.field_11300));
        assertEquals(new class_2338(99, 64, 202), FOOTPRINT.entrance(ANCHOR, class_2470.field_11467, class_2415.field_11301));
    }

    @Test
    void mirroringHappensBeforeRotation() {
        // Mirror first turns the offset +1 into -1, and the turn then carries it to z 199;
        // rotation alone gave z 201.
        assertEquals(new class_2338(98, 64, 199),
                FOOTPRINT.entrance(ANCHOR, class_2470.field_11463, class_2415.field_11301));
    }

    /**
     * A width of 4 spans -2..1 around the anchor, so an offset of -2 is the near edge and +2 falls
     * outside.
     */
    @Test
    void codecKeepsTheEntranceWithinTheWidth() {
        JsonObject json = new JsonObject();
        json.addProperty("size_x", 4);
        json.addProperty("size_y", 1);
        json.addProperty("size_z", 4);
        json.addProperty("entrance_offset_x", -2);
        assertEquals(new BlueprintFootprint(4, 1, 4, -2), BlueprintFootprint.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        json.addProperty("entrance_offset_x", 2);
        assertTrue(BlueprintFootprint.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
    }
}
