/** Stand-in for Minecraft's EntityAttributes (intermediary class_5134). */
package net.minecraft;

public final class class_5134 {
    /** MAX_HEALTH */
    public static final class_6880<class_1320> field_23716 = register("max_health", 20.0);
    /** MOVEMENT_SPEED */
    public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.7);
    /** ATTACK_DAMAGE */
    public static final class_6880<class_1320> field_23721 = register("attack_damage", 2.0);
    /** ARMOR */
    public static final class_6880<class_1320> field_23724 = register("armor", 0.0);

    private class_5134() {
    }

    private static class_6880<class_1320> register(String name, double fallback) {
        // Only a default is kept; the game's versions also clamp values to bounds.
        class_1320 attribute = class_7923.field_41190.add(class_2960.method_60656(name), new class_1320(fallback));
        return class_7923.field_41190.entryOf(attribute);
    }
}
