package mc.mental.construction;

import java.util.Optional;
import java.util.UUID;

import mc.mental.block.ModBlocks;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4844;

import org.jetbrains.annotations.Nullable;

/** Links a placed foundation core back to its settlement. Cores without a valid link are treated
 *  as orphans, so administration and protection only trust cores belonging to a settlement. */
public class FoundationCoreBlockEntity extends class_2586 {

    /**
     * Name of the saved field; renaming it would load every existing core unlinked.
     */
    private static final String SETTLEMENT_KEY = "settlement";

    @Nullable
    private UUID settlementId;

    public FoundationCoreBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.FOUNDATION_CORE_ENTITY, pos, state);
    }

    public Optional<UUID> settlementId() {
        return Optional.ofNullable(settlementId);
    }

    public void link(UUID settlementId) {
        this.settlementId = settlementId;
        // Signals the change after the link is replaced.
        method_5431();
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // A missing or unreadable entry loads as null, which makes the core an orphan.
        settlementId = view.method_71426(SETTLEMENT_KEY, class_4844.field_25122).orElse(null);
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        // An unlinked core writes no entry, so it loads back unlinked.
        if (settlementId != null) {
            view.method_71468(SETTLEMENT_KEY, class_4844.field_25122, settlementId);
        }
    }
}
