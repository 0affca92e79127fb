package mc.mental.client.render;

import mc.mental.client.placement.PlacementRenderer;
import mc.mental.client.site.SitePreviews;
import mc.mental.client.survey.ClientSurvey;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Wires every in-world overlay into the debug-render hook through a single renderer: the
 * placement preview, the survey box and the site previews, drawn in that order.
 */
@Environment(EnvType.CLIENT)
public final class WorldOverlays {

    private WorldOverlays() {}

    public static void register() {
        // Each frame draws every overlay from this hook, using the hook's own pose stack and
        // buffers.
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context ->
                render(context.matrixStack(), context.consumers()));
    }

    public static void render(class_4587 poses, class_4597 buffers) {
        // All three draw into the same buffers in this order. The survey and site renderers each
        // push and pop their own pose, so the stack is unchanged afterwards.
        PlacementRenderer.render(poses, buffers);
        ClientSurvey.render(poses, buffers);
        SitePreviews.render(poses, buffers);
    }
}
