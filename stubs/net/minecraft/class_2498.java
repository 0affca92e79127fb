/** Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498). */
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11544 = of("stone");
    public static final class_2498 field_11547 = of("wood");
    public static final class_2498 field_11535 = of("grass");
    public static final class_2498 field_11529 = of("gravel");
    public static final class_2498 field_11537 = of("glass");
    public static final class_2498 field_11533 = of("metal");
    public static final class_2498 field_17580 = new class_2498(class_3417.field_17611);

    /**
     * Only the place sound is kept; the game's group also holds a volume, a pitch and break, step,
     * hit and fall sounds.
     */
    private final class_3414 placeSound;

    public class_2498(class_3414 placeSound) {
        this.placeSound = placeSound;
    }

    private static class_2498 of(String material) {
        return new class_2498(class_3417.of("block." + material + ".place"));
    }

    public class_3414 method_10598() {
        return placeSound;
    }
}
