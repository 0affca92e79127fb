package mc.mental.quest;

import static mc.mental.quest.MapValidation.Result.NOT_A_MAP;
import static mc.mental.quest.MapValidation.Result.NOT_EXPLORED;
import static mc.mental.quest.MapValidation.Result.OK;
import static mc.mental.quest.MapValidation.Result.OUT_OF_BOUNDS;
import static mc.mental.quest.MapValidation.Result.TOO_COARSE;
import static mc.mental.quest.MapValidation.Result.WRONG_DIMENSION;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class MapValidationTest {
    /**
     * The colour array is one byte per pixel, row by row, PIXELS × PIXELS bytes in all.
     */
    private static final int SIZE = MapValidation.PIXELS * MapValidation.PIXELS;
    private static final class_2960 OVERWORLD = class_2960.method_60656("overworld");
    private static final class_2960 NETHER = class_2960.method_60656("the_nether");
    /** Scale at most 1, and 80% of the 5x5 pixels around the target inked. */
    private static final QuestObjective.Cartography ASK = new QuestObjective.Cartography(250, 400, 1, 2);

    /**
     * Every map is centred on block 0,0, and the player is always in the overworld.
     */
    private static MapValidation.Result check(byte[] colors, int scale, class_2960 dimension, int x, int z) {
        return MapValidation.check(new MapValidation.MapView(0, 0, scale, dimension, colors),
                new class_2338(x, 64, z), OVERWORLD, ASK);
    }

    @Test
    void verdictsComeInOrder() {
        byte[] blank = new byte[SIZE];
        byte[] inked = new byte[SIZE];
        Arrays.fill(inked, (byte) 1);
        // An array one byte short fails first, even with the wrong dimension and scale.
        assertEquals(NOT_A_MAP, check(new byte[SIZE - 1], 3, NETHER, 500, 0));
        assertEquals(WRONG_DIMENSION, check(blank, 3, NETHER, 500, 0));
        assertEquals(TOO_COARSE, check(blank, 2, OVERWORLD, 500, 0));
        // At scale 1 the paper spans 128 blocks either side of its centre, the far edge excluded.
        assertEquals(OUT_OF_BOUNDS, check(blank, 1, OVERWORLD, -100, 128));
        // At scale 1 block -128 lies on the paper, so a blank map reports NOT_EXPLORED here, not
        // OUT_OF_BOUNDS.
        assertEquals(NOT_EXPLORED, check(blank, 1, OVERWORLD, -100, -128));
        assertEquals(NOT_EXPLORED, check(blank, 1, OVERWORLD, -100, 127));
        // Block 123 at scale 1 is pixel 125 ((123 + 128) / 2, rounded down); columns 123..127 all
        // lie on the paper.
        assertEquals(OK, check(inked, 1, OVERWORLD, -100, 123));
        // Pixel 127: two of the five columns around it are off the paper and count as blank.
        assertEquals(NOT_EXPLORED, check(inked, 1, OVERWORLD, 127, 0));
    }

    @Test
    void fourFifthsOfTheSquareAroundTheTargetsPixelMustBeInked() {
        byte[] colors = new byte[SIZE];
        // Inks columns 63..66 by rows 62..66: 4 × 5 = 20 pixels.
        for (int x = 63; x <= 66; x++) {
            for (int z = 62; z <= 66; z++) {
                colors[x + z * MapValidation.PIXELS] = 1;
            }
        }
        // Scale 0: block 1 is pixel 65, whose square (columns 63..67) is 20/25 inked.
        assertEquals(OK, check(colors, 0, OVERWORLD, 1, 0));
        // Scale 1: block 2 is pixel 65 too, block 4 is pixel 66 (columns 64..68, 15/25).
        assertEquals(OK, check(colors, 1, OVERWORLD, 2, 0));
        assertEquals(NOT_EXPLORED, check(colors, 1, OVERWORLD, 4, 0));
        // One pixel fewer leaves 19/25, just under four fifths, so 20/25 is the lowest passing
        // share.
        colors[63 + 62 * MapValidation.PIXELS] = 0; // 19/25
        assertEquals(NOT_EXPLORED, check(colors, 0, OVERWORLD, 1, 0));
    }
}
