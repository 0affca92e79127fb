package mc.mental.data;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mc.mental.debug.ModLog;
import mc.mental.settlement.SettlementRegistry;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2487;

/** Persistent store of every settlement, loaded/saved with the world. */
public final class SettlementSavedData extends class_18 {
    /**
     * The whole compound passes through fromTag/toTag, so versioning and quarantine are handled by
     * SettlementSaveFormat rather than by a field codec.
     */
    private static final Codec<SettlementSavedData> CODEC =
            class_2487.field_25128.xmap(SettlementSavedData::fromTag, SettlementSavedData::toTag);

    /**
     * This id string keys the data in world storage; changing it leaves existing saves unread.
     */
    public static final class_10741<SettlementSavedData> TYPE = new class_10741<>(
            "village_master_settlements", SettlementSavedData::new, CODEC, null);

    private final SettlementRegistry registry = new SettlementRegistry();
    private final List<class_2487> quarantine = new ArrayList<>();
    private Optional<class_2487> lockedRawData = Optional.empty();

    public SettlementSavedData() {
        // Any runtime mutation flags the data dirty so it saves with the world.
        registry.setChangeListener(this::method_80);
    }

    private static SettlementSavedData fromTag(class_2487 tag) {
        SettlementSavedData data = new SettlementSavedData();
        try {
            SettlementSaveFormat.ReadResult result = SettlementSaveFormat.read(tag, data.registry);
            data.quarantine.addAll(result.quarantine());
            data.lockedRawData = result.lockedRawData();
        } catch (RuntimeException e) {
            // Nothing is deleted here: the raw tag is kept so a read bug is recoverable.
            ModLog.SETTLEMENT.error("Unexpected failure reading settlement data; keeping raw data read-only", e);
            // Drops whatever was loaded before the failure, so a half-read registry is neither
            // used nor treated as the full data.
            data.registry.clearForLock();
            // The original tag is locked, not any partly migrated copy.
            data.lockedRawData = Optional.of(tag.method_10553());
        }
        // Logged on every load while quarantined records remain.
        if (!data.quarantine.isEmpty()) {
            ModLog.SETTLEMENT.warn("{} settlement record(s) are quarantined and preserved but not loaded",
                    data.quarantine.size());
        }
        ModLog.SETTLEMENT.info("Loaded {} settlement(s)", data.registry.size());
        return data;
    }

    /**
     * While locked, the registry and quarantine are ignored entirely.
     */
    private class_2487 toTag() {
        // A locked root is written back as a copy of its raw tag.
        return lockedRawData.map(class_2487::method_10553)
                .orElseGet(() -> SettlementSaveFormat.write(registry, quarantine));
    }

    public SettlementRegistry registry() {
        return registry;
    }

    /** Whether the data was locked read-only because it could not be read. */
    public boolean isReadOnly() {
        // True after a newer schema, a missing migration, or an unexpected read failure.
        return lockedRawData.isPresent();
    }

    public int quarantinedCount() {
        return quarantine.size();
    }
}
