/** Stand-in for Minecraft's Blocks (intermediary class_2246). */
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/** The vanilla blocks the mod and the stand-in host use, registered as "minecraft:<name>". */
public final class class_2246 {
    /**
     * Builds each block from a settings preset, registers it under its minecraft id as the class
     * initialises, then gives six block tags one block each.
     */
    public static final class_2248 field_10124 = block("air", s().method_9634().method_51371().method_42327().method_26250());
    /**
     * Water has a single state with no level property, unlike the game's water block, whose level
     * runs from 0 to 15.
     */
    public static final class_2248 field_10382 = register("water", Water::new, s().method_9632(100.0F).method_9634().method_51371()
            .method_42327().method_31710(class_3620.field_16019));
    /**
     * Stone yields cobblestone by hand or with any tool, as class_2248.method_9609 ignores the
     * tool; in the game silk touch gives stone and breaking without a pickaxe gives nothing.
     */
    public static final class_2248 field_10340 = block("stone", stone(1.5F, 6.0F).drops(() -> class_2246.field_10445));
    public static final class_2248 field_10445 = block("cobblestone", stone(2.0F, 6.0F));
    public static final class_2248 field_10056 = block("stone_bricks", stone(1.5F, 6.0F));
    public static final class_2248 field_10104 = block("bricks", stone(2.0F, 6.0F).method_31710(class_3620.field_16002));
    public static final class_2248 field_10566 = block("dirt", soil(0.5F));
    /**
     * Gravel is a plain block here: it does not fall and never drops flint, unlike the game's.
     */
    public static final class_2248 field_10255 = block("gravel", soil(0.6F));
    public static final class_2248 field_10219 = block("grass_block", soil(0.6F).method_31710(class_3620.field_15999)
            .method_9626(class_2498.field_11535).drops(() -> class_2246.field_10566));
    public static final class_2248 field_10362 = register("farmland", Slab15::new, soil(0.6F).drops(() -> class_2246.field_10566));
    public static final class_2248 field_10194 = register("dirt_path", Slab15::new, soil(0.65F).drops(() -> class_2246.field_10566));
    public static final class_2248 field_10161 = block("oak_planks", wood(2.0F, 3.0F));
    public static final class_2248 field_10431 = register("oak_log", class_2465::new, wood(2.0F, 2.0F));
    public static final class_2248 field_10394 = block("oak_sapling", plant());
    public static final class_2248 field_10503 = register("oak_leaves", s -> new class_2397(s, () -> class_2246.field_10394),
            s().method_9632(0.2F).method_9626(class_2498.field_11535).method_31710(class_3620.field_16004));
    public static final class_2248 field_10293 = register("wheat", s -> new class_2302(s, () -> class_1802.field_8861),
            plant().method_9626(class_2498.field_17580));
    public static final class_2248 field_10609 = register("carrots", s -> new class_2302(s, () -> class_1802.field_8179),
            plant().method_9626(class_2498.field_17580));
    public static final class_2248 field_10247 = register("potatoes", s -> new class_2302(s, () -> class_1802.field_8567),
            plant().method_9626(class_2498.field_17580));
    public static final class_2248 field_10336 = block("torch", plant().method_9626(class_2498.field_11547));
    public static final class_2248 field_10523 = block("redstone_torch", plant().method_9626(class_2498.field_11547));
    public static final class_2248 field_10034 = register("chest", class_2281::new, wood(2.5F, 2.5F));
    public static final class_2248 field_16328 = register("barrel", class_3708::new, wood(2.5F, 2.5F));
    public static final class_2248 field_17563 = block("composter", wood(0.6F, 0.6F));
    public static final class_2248 field_16329 = block("smithing_table", wood(2.5F, 2.5F));
    public static final class_2248 field_10149 = register("oak_door", class_2323::new, wood(3.0F, 3.0F));
    public static final class_2248 field_10188 = register("oak_fence_gate", class_2349::new, wood(2.0F, 3.0F));
    public static final class_2248 field_10069 = register("red_bed", class_2244::new,
            wood(0.2F, 0.2F).method_31710(class_3620.field_16002));
    /**
     * Bell, spawner, command, structure, jigsaw, trial spawner, vault and suspicious blocks are
     * plain blocks here, so the world stub creates no block entity for them, unlike the game.
     */
    public static final class_2248 field_16332 = block("bell", stone(5.0F, 5.0F).method_9626(class_2498.field_11533)
            .method_31710(class_3620.field_16010));
    public static final class_2248 field_10359 = block("hay_block", s().method_9632(0.5F).method_9626(class_2498.field_11535)
            .method_31710(class_3620.field_16010));
    public static final class_2248 field_16541 = block("lantern", stone(3.5F, 3.5F).method_9626(class_2498.field_11533)
            .method_31710(class_3620.field_16005));
    public static final class_2248 field_16492 = block("scaffolding", plant().method_9626(class_2498.field_11535));
    public static final class_2248 field_22422 = block("target", s().method_9632(0.5F).method_9626(class_2498.field_11535));

    // Blocks that cannot be obtained in survival.
    public static final class_2248 field_9987 = block("bedrock", unbreakable());
    public static final class_2248 field_10499 = block("barrier", unbreakable().method_42327());
    public static final class_2248 field_31037 = block("light", unbreakable().method_9634().method_51371().method_42327());
    public static final class_2248 field_10465 = block("structure_block", unbreakable().method_42327());
    public static final class_2248 field_10369 = block("structure_void", plant().method_51371().method_42327());
    public static final class_2248 field_16540 = block("jigsaw", unbreakable().method_42327());
    public static final class_2248 field_10525 = block("command_block", unbreakable().method_42327());
    public static final class_2248 field_10395 = block("chain_command_block", unbreakable().method_42327());
    public static final class_2248 field_10263 = block("repeating_command_block", unbreakable().method_42327());
    public static final class_2248 field_10398 = block("end_portal_frame", unbreakable());
    public static final class_2248 field_38420 = block("reinforced_deepslate", stone(55.0F, 1200.0F).method_42327());
    public static final class_2248 field_27160 = block("budding_amethyst", stone(1.5F, 1.5F).method_42327());
    public static final class_2248 field_10298 = block("petrified_oak_slab", stone(2.0F, 6.0F));
    public static final class_2248 field_10260 = block("spawner", stone(5.0F, 5.0F).method_42327());
    public static final class_2248 field_47336 = block("trial_spawner", stone(50.0F, 50.0F).method_42327());
    public static final class_2248 field_48851 = block("vault", stone(50.0F, 50.0F).method_42327());
    public static final class_2248 field_42728 = block("suspicious_sand", soil(0.25F).method_42327());
    public static final class_2248 field_43227 = block("suspicious_gravel", soil(0.25F).method_42327());
    public static final class_2248 field_10021 = block("chorus_plant", wood(0.4F, 0.4F).method_42327());
    public static final class_2248 field_10110 = block("frosted_ice", s().method_9632(0.5F).method_9626(class_2498.field_11537)
            .method_42327());
    /**
     * Plain blocks here, so breaking one releases no silverfish as it does in the game.
     */
    public static final class_2248 field_10277 = block("infested_stone", infested(0.75F));
    public static final class_2248 field_10492 = block("infested_cobblestone", infested(1.0F));
    public static final class_2248 field_10387 = block("infested_stone_bricks", infested(0.75F));
    public static final class_2248 field_10480 = block("infested_mossy_stone_bricks", infested(0.75F));
    public static final class_2248 field_10100 = block("infested_cracked_stone_bricks", infested(0.75F));
    public static final class_2248 field_10176 = block("infested_chiseled_stone_bricks", infested(0.75F));
    public static final class_2248 field_29224 = block("infested_deepslate", infested(1.5F));

    static {
        // Each tag is given only the one block named, while the game's tags list every matching
        // block.
        tag(class_3481.field_16443, field_10069);
        tag(class_3481.field_15495, field_10149);
        tag(class_3481.field_25147, field_10188);
        tag(class_3481.field_15475, field_10431);
        tag(class_3481.field_15503, field_10503);
        tag(class_3481.field_15462, field_10394);
    }

    private class_2246() {
    }

    private static class_2248 register(String id, Function<class_4970.class_2251, class_2248> factory,
            class_4970.class_2251 settings) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, class_2960.method_60656(id));
        return class_2378.method_39197(class_7923.field_41175, key, factory.apply(settings.method_63500(key)));
    }

    private static class_2248 block(String id, class_4970.class_2251 settings) {
        return register(id, class_2248::new, settings);
    }

    private static void tag(class_6862<class_2248> tag, class_2248... blocks) {
        class_7923.field_41175.setTag(tag, List.of(blocks));
    }

    private static class_4970.class_2251 s() {
        return class_4970.class_2251.method_9637();
    }

    private static class_4970.class_2251 stone(float hardness, float resistance) {
        return s().method_9629(hardness, resistance).method_29292().method_31710(class_3620.field_16023);
    }

    private static class_4970.class_2251 wood(float hardness, float resistance) {
        return s().method_9629(hardness, resistance).method_9626(class_2498.field_11547).method_31710(class_3620.field_15996);
    }

    private static class_4970.class_2251 soil(float hardness) {
        return s().method_9632(hardness).method_9626(class_2498.field_11529).method_31710(class_3620.field_16000);
    }

    private static class_4970.class_2251 plant() {
        return s().method_9618().method_9634().method_9626(class_2498.field_11535).method_31710(class_3620.field_16004);
    }

    private static class_4970.class_2251 unbreakable() {
        return s().method_9629(-1.0F, 3600000.0F);
    }

    /** Infested blocks break at half their host's hardness and drop nothing. */
    private static class_4970.class_2251 infested(float hardness) {
        return s().method_9632(hardness).method_42327().method_31710(class_3620.field_16023);
    }

    /** Still water: no collision, holds a water fluid state. */
    private static final class Water extends class_2248 {
        Water(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_3610 method_9545(class_2680 state) {
            return class_3610.WATER;
        }
    }

    /** Farmland and paths: 15/16 high, so their tops are not full squares. */
    private static final class Slab15 extends class_2248 {
        Slab15(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos) {
            return class_265.cuboid(0, 0, 0, 16, 15, 16);
        }
    }
}
