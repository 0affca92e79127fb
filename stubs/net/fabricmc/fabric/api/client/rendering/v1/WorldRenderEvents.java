/** Stand-in for Fabric API's WorldRenderEvents (BEFORE_DEBUG_RENDER). */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = EventFactory.createArrayBacked(DebugRender.class,
            listeners -> context -> {
                for (DebugRender listener : listeners) {
                    listener.beforeDebugRender(context);
                }
            });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
