/*
 * Defines the foundation core block, which creates a FoundationCoreBlockEntity wherever it is
 * placed and passes both kinds of right-click, with or without an item in hand, to
 * FoundationCores; only server players are passed on, and every other player gets the same result
 * constant with nothing done.
 */
package mc.mental.construction;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** The foundation core block. Carries its {@link FoundationCoreBlockEntity}; interactions are
 *  handled and breaking it is guarded in {@link FoundationCores}. */
public class FoundationCoreBlock extends class_2237 {

    /**
     * The codec rebuilds the block from its settings through the same constructor, and
     * method_53969 hands this codec back.
     */
    public static final MapCodec<FoundationCoreBlock> CODEC = method_54094(FoundationCoreBlock::new);

    public FoundationCoreBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<FoundationCoreBlock> method_53969() {
        return CODEC;
    }

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FoundationCoreBlockEntity(pos, state);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                         class_1657 player, class_1268 hand, class_3965 hit) {
        // Client-side players fail this check, so delivery and any other logic run only on the
        // server, while the returned result is the same either way.
        if (player instanceof class_3222 serverPlayer) {
            FoundationCores.onUseWithItem(serverPlayer, pos, stack);
        }
        return class_1269.field_5812;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        if (player instanceof class_3222 serverPlayer) {
            FoundationCores.onUse(serverPlayer, pos);
        }
        return class_1269.field_5812;
    }
}
