package mc.mental.client.survey;

import mc.mental.client.render.WorldShapes;
import mc.mental.item.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side survey: the first corner picked with the surveyor's rod and the selection box
 * drawn from it to the block you are looking at. Nothing here leaves the client.
 *
 * <p>The box is drawn from the {@code WorldRenderEvents.BEFORE_DEBUG_RENDER} hook, and only
 * while the rod is held in the main hand.
 */
@Environment(EnvType.CLIENT)
public final class ClientSurvey {

    /** First corner while the rod is out; {@code null} when nothing is being surveyed. */
    @Nullable
    private static class_2338 firstCorner;

    /** World the corner belongs to — a corner picked in another world is discarded. */
    @Nullable
    private static class_638 cornerLevel;

    private ClientSurvey() {}

    public static void register() {
        // Right-clicking a block with the rod sets the first corner; the next click, or a
        // sneaking click, clears it.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Only client-side clicks with the main hand are handled; anything else falls through
            // unchanged.
            if (!level.method_8608() || hand != class_1268.field_5808) {
                return class_1269.field_5811;
            }
            if (!player.method_6047().method_31574(ModItems.SURVEYORS_ROD)) {
                return class_1269.field_5811;
            }
            // A plain click sets the corner if none is pending or the pending one is from another
            // world. A sneaking click, or a second plain click, clears it instead of completing a
            // selection.
            if (!player.method_5715() && (firstCorner == null || cornerLevel != level)) {
                firstCorner = hit.method_17777().method_10062();
                // The cast relies on the client check above.
                cornerLevel = (class_638) level;
            } else {
                reset();
            }
            return class_1269.field_5812;
        });

        // Right-clicking the air while sneaking cancels an unfinished selection.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // Only resets; the returned value is the same as when nothing happens, so item use
            // goes on as usual.
            if (level.method_8608() && player.method_5715() && player.method_5998(hand).method_31574(ModItems.SURVEYORS_ROD)) {
                reset();
            }
            return class_1269.field_5811;
        });
    }

    public static void reset() {
        firstCorner = null;
        cornerLevel = null;
    }

    /** Draws the selection box while the rod is held. */
    public static void render(class_4587 poses, class_4597 buffers) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null
                || client.field_1687 == null
                || !client.field_1724.method_6047().method_31574(ModItems.SURVEYORS_ROD)) {
            return;
        }
        // Drops a corner picked in a world that is no longer the client's current one.
        if (cornerLevel != client.field_1687) {
            reset();
        }

        // A second corner belongs to the targeted block while one is still pending, so the
        // live box shrinks and grows with the cursor instead of jumping into place at the end.
        // With no first corner the pending corner is still where the hit is, so the box
        // shows the selection the rod would make if clicked right now.
        class_2338 target = client.field_1765 instanceof class_3965 blockHit
                        && client.field_1765.method_17783() == class_239.class_240.field_1332
                ? blockHit.method_17777()
                : null;
        // With no corner, first and second are both the target: a one-block box. With a corner but
        // no target, the box collapses to the corner.
        class_2338 first = firstCorner != null ? firstCorner : target;
        class_2338 second = target != null ? target : firstCorner;
        // Nothing is drawn when there is no corner and no block is targeted.
        if (first == null) {
            return;
        }

        class_243 camera = WorldShapes.camera();
        poses.method_22903();
        poses.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        class_4588 lines = WorldShapes.lines(buffers);
        // A slightly different colour shows that a corner is pending rather than only previewed.
        float green = firstCorner != null ? 0.85f : 1.0f;
        // The corners are ordered per axis and the max is extended by 1. Corners (5,64,2) and
        // (3,60,7) give x 3..6, y 60..65, z 2..8.
        WorldShapes.lineBox(
                poses,
                lines,
                Math.min(first.method_10263(), second.method_10263()),
                Math.min(first.method_10264(), second.method_10264()),
                Math.min(first.method_10260(), second.method_10260()),
                Math.max(first.method_10263(), second.method_10263()) + 1.0,
                Math.max(first.method_10264(), second.method_10264()) + 1.0,
                Math.max(first.method_10260(), second.method_10260()) + 1.0,
                1.0f,
                green,
                0.30f,
                1.0f);

        poses.method_22909();
    }
}
