/*
 * Registers the foundation core block and its block entity type as static fields, so registration
 * happens when the class is first loaded. init exists only to force that load. The block entity
 * type is built from the block instance itself, which ties the two together.
 */
package mc.mental.block;

import java.util.function.Function;

import mc.mental.VillageMaster;
import mc.mental.construction.FoundationCoreBlock;
import mc.mental.construction.FoundationCoreBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2591;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Blocks owned by the mod.
 */
public final class ModBlocks {

    private ModBlocks() {}

    /** Hardness and blast resistance of a block that cannot be broken or blown up. */
    private static final float UNBREAKABLE_HARDNESS = -1.0f;
    private static final float EXPLOSION_PROOF_RESISTANCE = 3_600_000.0f;

    /** The town-hall foundation core. */
    public static final class_2248 FOUNDATION_CORE = register("town_hall_foundation_core", FoundationCoreBlock::new,
            class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16010)
                    .method_9629(UNBREAKABLE_HARDNESS, EXPLOSION_PROOF_RESISTANCE)
                    .method_9626(class_2498.field_11544)
                    .method_42327()
                    .method_50012(class_3619.field_15972)
                    .method_9631(state -> 7));

    /**
     * This field must stay below FOUNDATION_CORE. Static fields initialise in source order, so
     * moving it above would pass a null block to the builder.
     */
    public static final class_2591<FoundationCoreBlockEntity> FOUNDATION_CORE_ENTITY =
            class_2378.method_10230(class_7923.field_41181, VillageMaster.id("town_hall_foundation_core"),
                    FabricBlockEntityTypeBuilder.create(FoundationCoreBlockEntity::new, FOUNDATION_CORE).build());

    /**
     * Creates the key from the mod id and the given name, applies that key to the settings, builds
     * the block through the factory, and registers it under the same key. This keeps a block's
     * settings and its registry entry on one key.
     */
    private static class_2248 register(String name, Function<class_4970.class_2251, class_2248> factory,
                                      class_4970.class_2251 settings) {
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, VillageMaster.id(name));
        return class_2378.method_39197(class_7923.field_41175, key, factory.apply(settings.method_63500(key)));
    }

    public static void init() {
        // Triggers the static registrations above.
    }
}
