/** Stand-in for Minecraft's EntityModelLayers (intermediary class_5602). */
package net.minecraft;

public final class class_5602 {
    /** PLAYER_INNER_ARMOR */
    public static final class_5601 field_27579 = layer("player_inner_armor");
    /** PLAYER_OUTER_ARMOR */
    public static final class_5601 field_27580 = layer("player_outer_armor");
    /** VILLAGER (stand-in name; used by the villager renderer stand-in) */
    public static final class_5601 VILLAGER = layer("villager");

    private class_5602() {
    }

    private static class_5601 layer(String id) {
        return new class_5601(class_2960.method_60656(id), "main");
    }
}
