/** Stand-in for Minecraft's DamageSource (intermediary class_1282). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1282 {
    private final String name;
    private final @Nullable class_1297 attacker;

    public class_1282(String name, @Nullable class_1297 attacker) {
        this.name = name;
        this.attacker = attacker;
    }

    /** The damage type's name, e.g. "mob". */
    public String method_5525() {
        return name;
    }

    public @Nullable class_1297 method_5529() {
        return attacker;
    }
}
