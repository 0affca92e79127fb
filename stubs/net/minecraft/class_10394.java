/** Stand-in for Minecraft's EquipmentAsset (intermediary class_10394). */
package net.minecraft;

/** Names the look of worn gear. */
public interface class_10394 {
    /** Key of the equipment asset registry, for asset keys such as {@code minecraft:iron}. */
    class_5321<? extends class_2378<class_10394>> REGISTRY_KEY = class_5321.method_29180(class_2960.method_60656("equipment_asset"));

    static class_5321<class_10394> of(String name) {
        return class_5321.method_29179(REGISTRY_KEY, class_2960.method_60656(name));
    }
}
