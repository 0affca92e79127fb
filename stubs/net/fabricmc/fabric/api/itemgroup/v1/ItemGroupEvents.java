/** Stand-in for Fabric API's ItemGroupEvents: one modify-entries event per creative tab key. */
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    private static final Map<class_5321<class_1761>, Event<ModifyEntries>> MODIFY_EVENTS = new ConcurrentHashMap<>();

    private ItemGroupEvents() {
    }

    /** The event the host invokes with a fresh {@link FabricItemGroupEntries} when it builds the tab's contents. */
    public static Event<ModifyEntries> modifyEntriesEvent(class_5321<class_1761> group) {
        return MODIFY_EVENTS.computeIfAbsent(group, key -> EventFactory.createArrayBacked(ModifyEntries.class,
                listeners -> entries -> {
                    for (ModifyEntries listener : listeners) {
                        listener.modifyEntries(entries);
                    }
                }));
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
