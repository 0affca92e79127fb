/** Stand-in for Minecraft's LocalDifficulty (intermediary class_1266). */
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    /** Normal difficulty, rising over the first days of the world (chunk inhabited time and moon left out). */
    public class_1266(long timeOfDay) {
        float grown = Math.clamp((timeOfDay - 72000.0f) / 1440000.0f, 0.0f, 1.0f) * 0.25f;
        this.localDifficulty = 2 * (0.75f + grown);
    }

    public float method_5457() {
        return localDifficulty;
    }
}
