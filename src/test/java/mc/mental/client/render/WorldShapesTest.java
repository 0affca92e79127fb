/*
 * Checks the shapes drawn in the world for the survey overlay using recording vertex buffers. One
 * test sets up a client, a player holding the surveyor's rod and a hit block, then asks
 * ClientSurvey to render the box. The others call WorldShapes directly for a filled box and for
 * one line's normals.
 */
package mc.mental.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import mc.mental.client.survey.ClientSurvey;
import mc.mental.item.ModItems;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class WorldShapesTest {
    /**
     * Tolerance for float comparisons of vertices and normals.
     */
    private static final float EPS = 1e-3F;

    @Test
    void surveyBoxIsTwelveEdgesAroundTheTargetSeenFromTheEyes() {
        class_310 client = new class_310(320, 240);
        client.field_1687 = new class_638(class_1937.field_25179);
        class_746 player = new class_746(client.field_1687, new GameProfile(UUID.randomUUID(), "surveyor"));
        // Feet at y 64, so the eyes are at 65.62.
        player.method_5814(10.0, 64.0, -5.0);
        player.method_5673(class_1304.field_6173, new class_1799(ModItems.SURVEYORS_ROD));
        client.field_1724 = player;
        class_2338 target = new class_2338(12, 63, -8);
        // Points the hit result at block 12 63 -8, the block the box must surround.
        client.field_1765 = new class_3965(new class_243(12.5, 64.0, -7.5), class_2350.field_11036, target, false);
        // Clears survey state left by other tests, so only the target box is drawn.
        ClientSurvey.reset();

        class_4597.Recording buffers = new class_4597.Recording();
        ClientSurvey.render(new class_4587(), buffers);

        // Only the line layer, one segment per edge; every corner ends three edges.
        Map<class_1921, class_4588.Recording> drawn = buffers.buffers();
        // Only the line layer may be drawn into.
        assertEquals(List.of(class_1921.method_23594()), List.copyOf(drawn.keySet()));
        List<Vector3f> vertices = drawn.get(class_1921.method_23594()).vertices();
        // Twelve edges, two vertices each.
        assertEquals(24, vertices.size());
        // The caller translated by minus the camera, which is the player's eyes (1.62 above the feet).
        for (int corner = 0; corner < 8; corner++) {
            // Each bit picks the block's low or high side; corner 0 is (12 - 10, 63 - 65.62, -8 +
            // 5) = (2, -2.62, -3).
            Vector3f expected = new Vector3f(
                    12 + (corner & 1) - 10F,
                    63 + (corner >> 1 & 1) - 65.62F,
                    -8 + (corner >> 2 & 1) + 5F);
            assertEquals(3, vertices.stream().filter(v -> v.equals(expected, EPS)).count(), "corner " + expected);
        }
    }

    @Test
    void filledBoxIsSixQuadsOverTheCorners() {
        class_4588.Recording fill = new class_4588.Recording();
        // The box spans x 1..4, y 2..6, z 3..8, colored red at alpha 0.2.
        WorldShapes.filledBox(new class_4587(), fill, 1, 2, 3, 4, 6, 8, 1F, 0F, 0F, 0.2F);

        // Six faces of four vertices; each corner belongs to three faces.
        assertEquals(24, fill.vertexCount());
        for (int corner = 0; corner < 8; corner++) {
            Vector3f expected = new Vector3f((corner & 1) == 0 ? 1 : 4, (corner & 2) == 0 ? 2 : 6, (corner & 4) == 0 ? 3 : 8);
            assertEquals(3, fill.vertices().stream().filter(v -> v.equals(expected, EPS)).count(), "corner " + expected);
        }
        // Alpha 0.2 becomes 0x33 (51 of 255) in the top byte, red 1 becomes 0xFF.
        assertEquals(0x33FF0000, fill.colors().get(0));
    }

    @Test
    void lineNormalIsItsDirection() {
        List<Vector3f> normals = new ArrayList<>();
        // Records only the normals; positions and colors are ignored.
        class_4588 vc = new class_4588() {
            @Override
            public class_4588 method_22912(float x, float y, float z) {
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                return this;
            }

            @Override
            public class_4588 method_22914(float x, float y, float z) {
                normals.add(new Vector3f(x, y, z));
                return this;
            }
        };
        class_4587 poses = new class_4587();
        poses.method_22904(-100.0, -64.0, 30.0);   // as a caller moving to the camera does

        // The line runs by (3, 0, 4), length 5, so its unit direction is (0.6, 0, 0.8); the
        // translation must not change it.
        WorldShapes.line(vc, poses.method_23760(), 100F, 64F, -30F, 103F, 64F, -26F, 1F, 1F, 1F, 1F);

        // One normal for each end of the line.
        assertEquals(2, normals.size());
        for (Vector3f normal : normals) {
            assertTrue(normal.equals(new Vector3f(0.6F, 0F, 0.8F), EPS), "normal " + normal);
        }
    }
}
