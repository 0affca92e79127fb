/** Stand-in for Minecraft's DamageSource (intermediary class_1282). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * The name argument is dropped; only the attacker is kept.
 */
public class class_1282 {
    private final @Nullable class_1297 attacker;

    public class_1282(String name, @Nullable class_1297 attacker) {
        this.attacker = attacker;
    }

    public @Nullable class_1297 method_5529() {
        return attacker;
    }
}
