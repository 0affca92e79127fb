package mc.mental.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;

/**
 * Static drawing kit for the in-world overlays. Callers push the pose, translate by minus the
 * camera and pass world coordinates: nothing here translates on its own or flushes the provider.
 */
@Environment(EnvType.CLIENT)
public final class WorldShapes {

    /** Box corners are numbered by bits: 1 picks x2 over x1, 2 picks y2, 4 picks z2. */
    private static final int[][] FACES = {
            {0, 1, 5, 4}, // down
            {2, 6, 7, 3}, // up
            {0, 2, 3, 1}, // north
            {4, 5, 7, 6}, // south
            {0, 4, 6, 2}, // west
            {1, 3, 7, 5}, // east
    };

    private WorldShapes() {}

    /** The camera's position: the player's eyes (the origin with no player). */
    public static class_243 camera() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null ? player.method_33571() : new class_243(0.0, 0.0, 0.0);
    }

    /** The line layer's consumer: position, colour and normal, two vertices a segment. */
    public static class_4588 lines(class_4597 consumers) {
        return consumers.getBuffer(class_1921.method_23594());
    }

    /** A translucent fill layer's consumer: position and colour, four vertices a quad. */
    public static class_4588 fill(class_4597 consumers) {
        return consumers.getBuffer(class_1921.method_49043());
    }

    /** The 12 edges of the box between the two corners. */
    public static void lineBox(class_4587 poses, class_4588 vc, double x1, double y1, double z1,
                               double x2, double y2, double z2, float r, float g, float b, float a) {
        class_4587.class_4665 pose = poses.method_23760();
        float[][] corners = corners(x1, y1, z1, x2, y2, z2);
        for (int from = 0; from < 8; from++) {
            for (int axis = 1; axis < 8; axis <<= 1) {
                if ((from & axis) == 0) {
                    float[] p = corners[from];
                    float[] q = corners[from | axis];
                    line(vc, pose, p[0], p[1], p[2], q[0], q[1], q[2], r, g, b, a);
                }
            }
        }
    }

    /** The 6 faces of the box between the two corners, one quad each. */
    public static void filledBox(class_4587 poses, class_4588 vc, double x1, double y1, double z1,
                                 double x2, double y2, double z2, float r, float g, float b, float a) {
        class_4587.class_4665 pose = poses.method_23760();
        float[][] corners = corners(x1, y1, z1, x2, y2, z2);
        for (int[] face : FACES) {
            for (int corner : face) {
                float[] p = corners[corner];
                vc.method_56824(pose, p[0], p[1], p[2]).method_22915(r, g, b, a);
            }
        }
    }

    /** One segment; its normal is the segment's direction. */
    public static void line(class_4588 vc, class_4587.class_4665 pose, float x1, float y1, float z1,
                            float x2, float y2, float z2, float r, float g, float b, float a) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 0.0F) {
            dx /= length;
            dy /= length;
            dz /= length;
        } else {
            dy = 1.0F; // a point: any unit normal will do
        }
        vc.method_56824(pose, x1, y1, z1).method_22915(r, g, b, a).method_60831(pose, dx, dy, dz);
        vc.method_56824(pose, x2, y2, z2).method_22915(r, g, b, a).method_60831(pose, dx, dy, dz);
    }

    private static float[][] corners(double x1, double y1, double z1, double x2, double y2, double z2) {
        float[][] corners = new float[8][];
        for (int i = 0; i < 8; i++) {
            corners[i] = new float[]{
                    (float) ((i & 1) == 0 ? x1 : x2),
                    (float) ((i & 2) == 0 ? y1 : y2),
                    (float) ((i & 4) == 0 ? z1 : z2),
            };
        }
        return corners;
    }
}
