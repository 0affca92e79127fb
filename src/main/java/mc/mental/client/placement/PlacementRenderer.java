/*
 * Each frame, render takes the open session from ClientPlacement and draws nothing when there is
 * no session, no client level or no chosen anchor. It then draws the footprint box, its outline,
 * the entrance marker and the territory ring in that order, all inside one camera-offset pose. The
 * box colour comes from displayedStatus, which is null unless the last report graded exactly the
 * current placement. Ring heights are cached in static fields shared by every session, and are
 * resampled after RING_REFRESH_TICKS or after invalidateRing clears them.
 */
package mc.mental.client.placement;

import mc.mental.client.render.WorldShapes;
import mc.mental.placement.PlacementReport;
import mc.mental.placement.TownHallPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3341;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the client-side placement preview: a territory ring sampled off the client terrain heightmap,
 * the ghost footprint (filled box plus outline, tinted by the last server report) and the entrance
 * marker. World space is camera-relative.
 */
@Environment(EnvType.CLIENT)
public final class PlacementRenderer {

    /**
     * Each segment spans 2π/256 ≈ 0.0245 rad, so the ring's segment endpoints match the height
     * samples one to one.
     */
    private static final int RING_SEGMENTS = 256;
    /** Draw a vertical post every Nth ring segment. */
    private static final int RING_POST_EVERY = 16;
    private static final int RING_POST_HEIGHT = 3;
    /**
     * Measured in level game time, so heights are resampled at most once per 20 ticks unless
     * invalidated.
     */
    private static final int RING_REFRESH_TICKS = 20;
    private static final float FILL_ALPHA = 0.22F;

    /**
     * One surface height per ring segment, indexed the same way as angle(i).
     */
    @Nullable
    private static double[] ringHeights;
    /**
     * Level time when ringHeights was last filled.
     */
    private static long ringComputedAt = Long.MIN_VALUE;

    private PlacementRenderer() {
    }

    /** Drops the cached ring heights so the next frame recomputes them. */
    static void invalidateRing() {
        ringHeights = null;
    }

    public static void render(class_4587 poses, class_4597 buffers) {
        PlacementSession session = ClientPlacement.session();
        class_310 client = class_310.method_1551();
        if (session == null || client.field_1687 == null) {
            return;
        }
        TownHallPlacement here = session.placement();
        if (here == null) {
            return;
        }
        // A null status yields grey, so an out-of-date report never tints the box.
        float[] color = colorFor(session.displayedStatus());

        class_3341 bounds = here.bounds(session.footprint);
        class_2338 door = session.footprint.entrance(here.anchor(), here.rotation(), here.mirror());

        class_243 camera = WorldShapes.camera();
        poses.method_22903();
        // The pose pushed above is popped at the end of render, so this camera offset does not
        // carry over into later drawing.
        poses.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        class_4588 fill = WorldShapes.fill(buffers);
        // Block bounds are inclusive, so max + 1.0 reaches the far face; min X 0 and max X 2 gives
        // a box from 0.0 to 3.0, three blocks wide.
        WorldShapes.filledBox(poses, fill, bounds.method_35415(), bounds.method_35416(), bounds.method_35417(),
                bounds.method_35418() + 1.0, bounds.method_35419() + 1.0, bounds.method_35420() + 1.0,
                color[0], color[1], color[2], FILL_ALPHA);

        class_4588 lines = WorldShapes.lines(buffers);
        WorldShapes.lineBox(poses, lines, bounds.method_35415(), bounds.method_35416(), bounds.method_35417(),
                bounds.method_35418() + 1.0, bounds.method_35419() + 1.0, bounds.method_35420() + 1.0,
                color[0], color[1], color[2], 1.0F);
        // A white column half a block wide, centred in the entrance block and two blocks tall.
        WorldShapes.lineBox(poses, lines, door.method_10263() + 0.25, door.method_10264(), door.method_10260() + 0.25,
                door.method_10263() + 0.75, door.method_10264() + 2.0, door.method_10260() + 0.75, 1.0F, 1.0F, 1.0F, 1.0F);

        renderRing(client, session, here.anchor(), poses, lines);
        poses.method_22909();
    }

    private static void renderRing(class_310 client, PlacementSession session, class_2338 anchor,
                                   class_4587 poses, class_4588 lines) {
        long now = client.field_1687.method_8510();
        // The cache is rebuilt when it is missing, 20 or more ticks old, or when level time has
        // gone backwards. Computed at 100, it is reused at 119 and rebuilt at 120.
        if (ringHeights == null || now - ringComputedAt >= RING_REFRESH_TICKS || now < ringComputedAt) {
            ringHeights = computeRingHeights(client, anchor, session.territoryRadius);
            ringComputedAt = now;
        }
        class_4587.class_4665 pose = poses.method_23760();
        // Uses the same +0.5 radius as computeRingHeights, so each vertex sits over the column
        // that was sampled for it.
        double radius = session.territoryRadius + 0.5;
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // Wrapping 255 to 0 closes the loop.
            int j = (i + 1) % RING_SEGMENTS;
            double angle0 = angle(i);
            double angle1 = angle(j);
            float x0 = (float) (anchor.method_10263() + 0.5 + Math.cos(angle0) * radius);
            float z0 = (float) (anchor.method_10260() + 0.5 + Math.sin(angle0) * radius);
            float x1 = (float) (anchor.method_10263() + 0.5 + Math.cos(angle1) * radius);
            float z1 = (float) (anchor.method_10260() + 0.5 + Math.sin(angle1) * radius);
            float y0 = (float) ringHeights[i];
            float y1 = (float) ringHeights[j];
            WorldShapes.line(lines, pose, x0, y0, z0, x1, y1, z1, 0.35F, 0.8F, 1.0F, 1.0F);
            // Posts fall on segments 0, 16, …, 240, giving 16 posts that each rise 3 blocks.
            if (i % RING_POST_EVERY == 0) {
                WorldShapes.line(lines, pose, x0, y0, z0, x0, y0 + RING_POST_HEIGHT, z0,
                        0.35F, 0.8F, 1.0F, 1.0F);
            }
        }
    }

    /** Cheap ridge line: the surface Y (+ a hair) along each ring direction. */
    private static double[] computeRingHeights(class_310 client, class_2338 anchor, int territoryRadius) {
        double[] heights = new double[RING_SEGMENTS];
        double radius = territoryRadius + 0.5;
        int minY = client.field_1687.method_31607();
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // The anchor is offset by 0.5 to the block centre, and floor picks the block column
            // containing the sample point.
            int x = (int) Math.floor(anchor.method_10263() + 0.5 + Math.cos(angle(i)) * radius);
            int z = (int) Math.floor(anchor.method_10260() + 0.5 + Math.sin(angle(i)) * radius);
            int top = client.field_1687.method_8624(class_2902.class_2903.field_13197, x, z);
            // A column whose top is at or below the level's minimum Y has no surface, so the
            // anchor's Y is used instead. The 0.05 lifts the line just above the block face.
            heights[i] = (top <= minY ? anchor.method_10264() : top) + 0.05;
        }
        return heights;
    }

    private static double angle(int segment) {
        // For example, angle(64) = 64 · 2π/256 = π/2.
        return segment * (2.0 * Math.PI / RING_SEGMENTS);
    }

    /**
     * Colours are RGB components from 0 to 1.
     */
    static float[] colorFor(@Nullable PlacementReport.Status status) {
        if (status == null) {
            return new float[]{0.75F, 0.75F, 0.75F};          // no current report
        }
        return switch (status) {
            case VALID -> new float[]{0.25F, 0.95F, 0.35F};
            case NEEDS_PREPARATION -> new float[]{1.0F, 0.85F, 0.2F};
            case INVALID -> new float[]{1.0F, 0.25F, 0.25F};
        };
    }
}
