/** Stand-in for Minecraft's game renderer: draws one frame of the client into the recording stand-ins. */
package net.minecraft.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10197;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5599;
import net.minecraft.class_5617;
import net.minecraft.class_583;
import net.minecraft.class_922;
import net.minecraft.class_963;
import net.minecraft.class_9779;

/**
 * Each frame: the world-render hook ({@code BEFORE_DEBUG_RENDER}), the living entities within 64 blocks of the
 * camera through their renderers and feature layers, the HUD elements and the open screen. What was drawn is kept
 * until the next frame for {@link #hudReport} and {@link #screenReport}.
 */
public final class Frame {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    /**
     * Every entity is drawn at this fixed packed light (block and sky light both 15), where
     * Minecraft works out each entity's light from the world around it.
     */
    private static final int FULL_LIGHT = 0xF000F0;
    private static final class_9779 TICK_COUNTER = new class_9779() { };

    private final Game game;
    private final Map<class_1299<?>, class_922<?, ?, ?>> renderers = new LinkedHashMap<>();
    /** Vertices each feature layer drew this frame, by layer class. */
    private final Map<String, Integer> featureVertices = new LinkedHashMap<>();
    private class_332 hud = new class_332(WIDTH);
    private class_332 screen = new class_332(WIDTH);
    private class_4597.Recording overlays = new class_4597.Recording();
    private class_4597.Recording models = new class_4597.Recording();
    private int entitiesDrawn;
    /** Where the mouse is: at the last click. */
    int mouseX = -1;
    int mouseY = -1;

    /** Makes the entity renderers, firing Fabric's feature-layer registration for each. */
    Frame(Game game) {
        this.game = game;
        class_5617.class_5618 context = new class_5617.class_5618(new class_5599(), new class_10197());
        // Only the villager type gets a renderer, so living entities of any other type are skipped
        // in draw and never counted; Minecraft has a renderer for each entity type.
        renderers.put(class_1299.field_6077, new class_963(context));
        renderers.forEach((type, renderer) -> LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker()
                .registerRenderers(livingType(type), renderer, new Helper(renderer), context));
    }

    @SuppressWarnings("unchecked")
    private static class_1299<? extends class_1309> livingType(class_1299<?> type) {
        return (class_1299<? extends class_1309>) type;
    }

    /** Draws one frame. */
    public void draw() {
        game.mirror();
        class_243 camera = game.clientPlayer.method_33571();
        overlays = new class_4597.Recording();
        models = new class_4597.Recording();
        featureVertices.replaceAll((layer, count) -> 0);
        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(new WorldRenderContext(new class_4587(), overlays));
        entitiesDrawn = 0;
        class_238 near = new class_238(camera.field_1352 - 64, camera.field_1351 - 64, camera.field_1350 - 64,
                camera.field_1352 + 64, camera.field_1351 + 64, camera.field_1350 + 64);
        for (class_1309 entity : game.clientWorld.method_8390(class_1309.class, near, e -> !(e instanceof class_1657))) {
            class_922<?, ?, ?> renderer = renderers.get(entity.method_5864());
            if (renderer != null) {
                drawEntity(renderer, entity, camera);
                entitiesDrawn++;
            }
        }
        hud = new class_332(WIDTH);
        if (!game.client.field_1690.field_1842) {
            HudElementRegistry.render(hud, TICK_COUNTER);
        }
        screen = new class_332(WIDTH);
        if (game.client.field_1755 != null) {
            game.client.field_1755.method_25394(screen, mouseX, mouseY, 0f);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void drawEntity(class_922 renderer, class_1309 entity, class_243 camera) {
        class_10042 state = renderer.method_55269();
        // The tick delta is always 0, so the render state takes the entity's position at the
        // current tick with no interpolation, unlike Minecraft, which passes the partial tick.
        renderer.method_62567(entity, state, 0f);
        class_4587 matrices = new class_4587();
        matrices.method_22904(entity.method_23317() - camera.field_1352, entity.method_23318() - camera.field_1351,
                entity.method_23321() - camera.field_1350);
        renderer.method_3936(state, matrices, models, FULL_LIGHT);
    }

    /** The HUD's texts, what the world overlays drew (vertices per render layer) and the entities and their layers. */
    public String hudReport() {
        List<String> lines = new ArrayList<>();
        lines.add("hud:" + (hud.texts().isEmpty() ? " nothing drawn" : ""));
        hud.texts().forEach(text -> lines.add("  " + text.text()));
        lines.add("world overlays: " + layers(overlays));
        lines.add("entities drawn: " + entitiesDrawn + " (models: " + layers(models) + ")");
        List<String> features = new ArrayList<>();
        featureVertices.forEach((layer, count) -> features.add(layer + " " + count + " vertices"));
        lines.add("feature layers: " + (features.isEmpty() ? "none" : String.join(", ", features)));
        return String.join("\n", lines);
    }

    private static String layers(class_4597.Recording recording) {
        List<String> parts = new ArrayList<>();
        recording.buffers().forEach((layer, buffer) -> parts.add(layer.name() + " " + buffer.vertexCount() + " vertices"));
        return parts.isEmpty() ? "nothing drawn" : String.join(", ", parts);
    }

    /** The open screen's title, its texts and its widgets (label, whether active), as last drawn. */
    public String screenReport() {
        class_437 open = game.client.field_1755;
        if (open == null) {
            return "no screen open";
        }
        List<String> lines = new ArrayList<>();
        lines.add("screen: " + open.method_25440().getString() + " (" + open.getClass().getSimpleName() + ")");
        screen.texts().forEach(text -> lines.add("  text: " + text.text()));
        screen.items().forEach(item -> lines.add("  item: " + item.stack()));
        screen.tooltips().forEach(tooltip -> lines.add("  tooltip: " + tooltip.text()));
        for (class_364 child : open.method_25396()) {
            if (child instanceof class_342 field) {
                lines.add("  text field: '" + field.method_1882() + "'" + (field.method_25370() ? " (focused)" : ""));
            } else if (child instanceof class_339 widget && widget.field_22764) {
                lines.add("  widget: [" + widget.method_25369().getString() + "] "
                        + (widget.field_22763 ? "active" : "inactive"));
            }
        }
        return String.join("\n", lines);
    }

    /** Adds each registered layer to the renderer, counting what it draws. */
    private final class Helper implements LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper {
        private final class_922<?, ?, ?> renderer;

        Helper(class_922<?, ?, ?> renderer) {
            this.renderer = renderer;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends class_10017> void register(class_3887<T, ? extends class_583<T>> feature) {
            featureVertices.putIfAbsent(feature.getClass().getSimpleName(), 0);
            ((class_922) renderer).method_4046(new Counted(renderer, feature));
        }
    }

    /** A feature layer drawn into a recording of its own, so the frame knows how much it drew. */
    private final class Counted<S extends class_10017, M extends class_583<? super S>> extends class_3887<S, M> {
        private final class_3887<S, M> layer;

        Counted(class_3883<S, M> context, class_3887<S, M> layer) {
            super(context);
            this.layer = layer;
        }

        @Override
        public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, S state, float limbAngle,
                float limbDistance) {
            class_4597.Recording own = new class_4597.Recording();
            // The vertexConsumers passed in are ignored: the wrapped layer draws only into its own
            // recording. Its vertices therefore count toward featureVertices but never appear in
            // the models line of hudReport.
            layer.method_4199(matrices, own, light, state, limbAngle, limbDistance);
            featureVertices.merge(layer.getClass().getSimpleName(), own.vertexCount(), Integer::sum);
        }
    }
}
