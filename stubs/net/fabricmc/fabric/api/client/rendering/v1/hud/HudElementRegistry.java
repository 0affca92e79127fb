/** Stand-in for Fabric API's HudElementRegistry: an ordered list of HUD layers around the vanilla ones. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    /** Layer ids in drawing order; the vanilla layers draw nothing in the stand-in. */
    private static final List<class_2960> ORDER = new ArrayList<>(List.of(VanillaHudElements.CHAT));
    private static final Map<class_2960, HudElement> ELEMENTS = new HashMap<>();

    private HudElementRegistry() {
    }

    /** Inserts {@code element} directly before the layer {@code beforeThis}; unknown or duplicate ids throw. */
    public static synchronized void attachElementBefore(class_2960 beforeThis, class_2960 id, HudElement element) {
        int index = ORDER.indexOf(beforeThis);
        if (index < 0) {
            throw new IllegalArgumentException("No HUD element with id " + beforeThis);
        }
        if (ORDER.contains(id)) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
        ORDER.add(index, id);
        ELEMENTS.put(id, element);
    }

    /** Stand-in only: draws the registered elements in layer order, as the host's HUD pass. */
    public static void render(class_332 context, class_9779 tickCounter) {
        List<HudElement> elements;
        synchronized (HudElementRegistry.class) {
            elements = ORDER.stream().map(ELEMENTS::get).filter(e -> e != null).toList();
        }
        for (HudElement element : elements) {
            element.render(context, tickCounter);
        }
    }
}
