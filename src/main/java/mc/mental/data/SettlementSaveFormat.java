package mc.mental.data;

import com.mojang.serialization.DataResult;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import mc.mental.debug.ModLog;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementRegistry;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2520;

/**
 * Versioned (de)serialization of settlement save data.
 *
 * <p>Every persisted root carries {@code data_version}. Older versions migrate through the
 * migration chain before decoding; newer-than-supported versions lock the data read-only and
 * keep the raw tag untouched. Individual records that fail to decode are quarantined — preserved
 * verbatim, not loaded, not deleted.
 *
 * <p><b>Versioning invariant:</b> whenever the persisted shape of {@code Settlement} or a
 * related record changes in a way old data does not satisfy by defaulting, bump
 * {@link #CURRENT_VERSION} and register a migration under the OLD version number.
 */
public final class SettlementSaveFormat {
    /** Current persisted schema version. */
    public static final int CURRENT_VERSION = 1;

    /**
     * These keys name fields in saved data, so renaming one leaves existing saves unreadable under
     * the new name.
     */
    static final String VERSION_KEY = "data_version";
    static final String SETTLEMENTS_KEY = "settlements";
    static final String QUARANTINE_KEY = "quarantine";

    /** Migrations keyed by the version they upgrade FROM. */
    private static final Map<Integer, UnaryOperator<class_2487>> MIGRATIONS = Map.of();

    private SettlementSaveFormat() {
    }

    /**
     * Result of reading a saved root.
     * @param quarantine records that could not be decoded or were duplicates; preserved verbatim
     * @param lockedRawData present when the root could not be read with this schema: keep it as
     *                      the raw tag and stay read-only
     */
    public record ReadResult(List<class_2487> quarantine, Optional<class_2487> lockedRawData) {
    }

    /**
     * Decodes {@code root} into {@code registry}.
     *
     * <p>Unmigratable schemas lock read-only, and records that fail to decode (or collide on id)
     * are quarantined with their original content intact.
     */
    public static ReadResult read(class_2487 root, SettlementRegistry registry) {
        // A root without a version key reads as schema 1, which is the current schema, so no
        // migration runs for it.
        int version = root.method_68083(VERSION_KEY, 1);
        // Newer data loads nothing into the registry and returns a copy of the whole root, so the
        // next save writes it back unchanged.
        if (version > CURRENT_VERSION) {
            ModLog.SETTLEMENT.error("Settlement data has schema version {} but this mod supports {}. "
                    + "Data is kept untouched and settlements are read-only until the mod is updated.",
                    version, CURRENT_VERSION);
            return new ReadResult(List.of(), Optional.of(root.method_10553()));
        }

        // Migrations run on a copy, so a missing step further along can still fall back to the
        // untouched original root.
        class_2487 data = root.method_10553();
        // Each step upgrades v to v + 1; reading schema 1 data under schema 3 needs entries for 1
        // and 2. With the map empty, any version below CURRENT_VERSION locks.
        for (int v = version; v < CURRENT_VERSION; v++) {
            UnaryOperator<class_2487> migration = MIGRATIONS.get(v);
            if (migration == null) {
                ModLog.SETTLEMENT.error("No migration from settlement schema {} to {}. "
                        + "Data is kept untouched and read-only.", v, v + 1);
                // The original root is kept, not the partly migrated copy.
                return new ReadResult(List.of(), Optional.of(root.method_10553()));
            }
            ModLog.SETTLEMENT.info("Migrating settlement data from schema {} to {}", v, v + 1);
            data = migration.apply(data);
        }

        List<class_2487> quarantine = new ArrayList<>();
        // Records quarantined on earlier loads are carried over first, so they survive every later
        // save.
        data.method_68569(QUARANTINE_KEY).method_68589()
                .forEach(tag -> quarantine.add(tag.method_10553()));

        class_2499 settlements = data.method_68569(SETTLEMENTS_KEY);
        for (int i = 0; i < settlements.size(); i++) {
            // Effectively final copy of i for the error lambda.
            int index = i;
            class_2520 entry = settlements.method_10534(i);
            DataResult<Settlement> decoded = Settlement.CODEC.parse(class_2509.field_11560, entry);
            Optional<Settlement> settlement = decoded.resultOrPartial(
                    error -> ModLog.SETTLEMENT.error(
                            "Could not decode settlement record #{} ({}); quarantining it", index, error));
            // resultOrPartial can still hand back a partial value on error; checking isError
            // quarantines the record whole instead of loading it with missing fields.
            if (settlement.isEmpty() || decoded.isError()) {
                quarantine.add(asCompound(entry));
                continue;
            }
            // The first record with a given id wins; later ones with the same id are quarantined.
            if (!registry.load(settlement.get())) {
                ModLog.SETTLEMENT.error(
                        "Duplicate settlement id {} in save data; quarantining the duplicate",
                        settlement.get().id());
                // The entry as read is stored, not a re-encoding, so nothing lost in decoding is
                // dropped.
                quarantine.add(asCompound(entry));
            }
        }

        return new ReadResult(quarantine, Optional.empty());
    }

    /**
     * Serializes {@code registry} plus any preserved quarantine entries.
     */
    public static class_2487 write(SettlementRegistry registry, List<class_2487> quarantine) {
        class_2487 root = new class_2487();
        // Written roots always carry the current version, because every migration has already run
        // on read.
        root.method_10569(VERSION_KEY, CURRENT_VERSION);

        class_2499 list = new class_2499();
        for (Settlement settlement : registry.all()) {
            // Settlements that fail to encode are logged and left out.
            DataResult<class_2520> encoded = Settlement.CODEC.encodeStart(class_2509.field_11560, settlement);
            encoded.resultOrPartial(error -> ModLog.SETTLEMENT.error("Failed to encode {}: {}", settlement, error))
                    .ifPresent(list::add);
        }
        root.method_10566(SETTLEMENTS_KEY, list);

        // No quarantine key is written while nothing is quarantined.
        if (!quarantine.isEmpty()) {
            class_2499 quarantined = new class_2499();
            // Copies keep the written root from sharing tags with the live quarantine list.
            quarantine.forEach(tag -> quarantined.add(tag.method_10553()));
            root.method_10566(QUARANTINE_KEY, quarantined);
        }

        return root;
    }

    /**
     * The quarantine holds only compounds, so any other tag type is wrapped under "raw" rather
     * than dropped.
     */
    private static class_2487 asCompound(class_2520 tag) {
        if (tag instanceof class_2487 compound) {
            return compound.method_10553();
        }
        // Non-compound garbage is wrapped so quarantined content survives the round-trip.
        class_2487 wrapper = new class_2487();
        wrapper.method_10566("raw", tag.method_10707());
        return wrapper;
    }
}
