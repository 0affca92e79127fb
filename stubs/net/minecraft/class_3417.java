/** Stand-in for Minecraft's SoundEvents (intermediary class_3417). */
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14846 = of("item.hoe.till");
    public static final class_3414 field_17611 = of("item.crop.plant");

    private class_3417() {
    }

    /**
     * Builds the event without registering it, unlike the game's SoundEvents, which registers each
     * one in the sound event registry.
     */
    static class_3414 of(String id) {
        return class_3414.method_47908(class_2960.method_60656(id));
    }
}
