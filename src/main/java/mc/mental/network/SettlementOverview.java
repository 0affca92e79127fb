/*
 * Describes a settlement as one immutable snapshot built from nested records, and carries it
 * across the network through a stream codec assembled from the codecs of those records. The
 * top-level CODEC writes each component in declaration order and descends into Founding, the
 * optional Construction and Assets, which in turn carries Storage, Housing, LabourView and Realm.
 * Each nested record owns the codec for exactly its own components, so adding a field to a record
 * means changing that record's constructor and codec together. Accessors on the top level and on
 * Assets read through to nested records, and withMessage builds a new snapshot that differs only
 * in its message.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.construction.ConstructionStatus;
import mc.mental.household.FoodState;
import mc.mental.job.JobType;
import mc.mental.military.MilitaryStance;
import mc.mental.settlement.SettlementStatus;
import mc.mental.village.SettlementStats;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_7924;
import net.minecraft.class_7995;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The client-side read model of a settlement: the whole payload the settlement screen
 * paints. The codec is decomposed into sub-records near each payload's own size and
 * assembled only where the sub-records meet their owner.
 */
public record SettlementOverview(UUID id, String name, SettlementStatus status, int territoryRadius,
        class_2338 townHall,
        Founding founding,
        SettlementStats stats,
        boolean canAdminister,
        Optional<Construction> construction,
        Assets assets,
        Optional<class_2561> message) {

    // ------------------------------------------------------- orchestrators

    public String founderName() {
        return founding.founderName();
    }

    /**
     * Delegates to founding and returns the count that was encoded, so it does not advance on the
     * client between snapshots.
     */
    public long daysSinceFounding() {
        return founding.daysSinceFounding();
    }

    /** The most-asked projection, so screens say {@code settlement.realm()} — the full
     *  path stays {@code overview.assets().realm()}. */
    public Realm realm() {
        return assets.realm();
    }

    /** Same snapshot, different banner. */
    public SettlementOverview withMessage(class_2561 message) {
        // Passes every component through unchanged except message. Optional.of throws
        // NullPointerException on null, so clearing the banner needs the canonical constructor
        // with Optional.empty().
        return new SettlementOverview(id, name, status, territoryRadius, townHall,
                founding, stats, canAdminister, construction, assets, Optional.of(message));
    }

    // ----------------------------------------------- leaf records (sub-codec granularity)

    /** Construction material shipping line. */
    public record MaterialLine(class_2561 name, class_1792 icon, int delivered, int required, int inStorage) {
        /**
         * Done as soon as delivered reaches required. A line with required 0 is done at once, and
         * over-delivery such as 12 of 10 still reads done. inStorage plays no part.
         */
        public boolean done() {
            return delivered >= required;
        }

        /**
         * Rebuilds through the canonical constructor from name, icon, delivered, required and
         * inStorage, read in that order. The icon goes through a codec keyed by a registry key and
         * the name through the text codec, which is why this codec is typed on class_9129 rather
         * than plain ByteBuf.
         */
        public static final class_9139<class_9129, MaterialLine> CODEC = class_9139.method_56906(
                class_8824.field_49666, MaterialLine::name,
                class_9135.method_56365(class_7924.field_41197), MaterialLine::icon,
                class_9135.field_48550, MaterialLine::delivered,
                class_9135.field_48550, MaterialLine::required,
                class_9135.field_48550, MaterialLine::inStorage,
                MaterialLine::new);
    }

    /** The active construction project — the screen's building card. Cancellation state
     *  travels with the snapshot so the client reads it off the project model. */
    public record Construction(ConstructionStatus status, Optional<class_2561> stall,
            int blocksDone, int blocksRequired,
            List<MaterialLine> materials, boolean hasBuilder,
            String nameKey,
            boolean cancellable) {

        /**
         * Bound handed to the materials list codec. It equals Upgrade.MAX_MATERIAL_LINES in value
         * only, so changing one leaves the other as it is.
         */
        public static final int MAX_MATERIALS = 200;

        /**
         * Reads status through CONSTRUCTION_STATUS_CODEC, which is declared in the enclosing
         * record, and stall through the optional text codec. blocksRequired uses a different
         * integer codec from blocksDone, so the two are not interchangeable on the wire.
         */
        public static final class_9139<class_9129, Construction> CODEC = class_9139.method_65036(
                CONSTRUCTION_STATUS_CODEC, Construction::status,
                class_8824.field_49667, Construction::stall,
                class_9135.field_48550, Construction::blocksDone,
                class_9135.field_49675, Construction::blocksRequired,
                MaterialLine.CODEC.method_56433(class_9135.method_58000(MAX_MATERIALS)), Construction::materials,
                class_9135.field_48547, Construction::hasBuilder,
                class_9135.method_56364(128), Construction::nameKey,
                class_9135.field_48547, Construction::cancellable,
                Construction::new);
    }

    /** Aggregate stock line. */
    public record StockLine(class_1792 item, long count) {
        /**
         * count is a long with its own codec, unlike the int counts elsewhere, so stock totals
         * above Integer.MAX_VALUE survive the trip.
         */
        public static final class_9139<class_9129, StockLine> CODEC = class_9139.method_56435(
                class_9135.method_56365(class_7924.field_41197), StockLine::item,
                class_9135.field_48551, StockLine::count,
                StockLine::new);
    }

    /** One household row: family name, makeup, housing basis and food state — the
     *  count of children rides along so the row reads without names. */
    public record HouseholdLine(String surnameKey, int members, int children,
            int beds, String homeShortId, int foodStatus, int unfedDays, int pantry) {
        /** Index into {@link FoodState.Status}, clamped into range. */
        public FoodState.Status food() {
            // Math.clamp pins foodStatus to 0 through length - 1, so -1 maps to values()[0] and
            // any value past the end maps to the last constant instead of throwing. The number is
            // an ordinal, so reordering FoodState.Status changes what each number means.
            var all = FoodState.Status.values();
            return all[Math.clamp(foodStatus, 0, all.length - 1)];
        }

        /**
         * Strictly more members than beds: 5 members in 4 beds is overcrowded, 4 in 4 is not.
         */
        public boolean overcrowded() {
            return members > beds;
        }

        /**
         * Uses only numeric and string codecs, so it works on a plain ByteBuf and can sit inside
         * Housing's codec. surnameKey and homeShortId get string codecs parameterised with 64 and
         * 16.
         */
        public static final class_9139<ByteBuf, HouseholdLine> CODEC = class_9139.method_65036(
                class_9135.method_56364(64), HouseholdLine::surnameKey,
                class_9135.field_48550, HouseholdLine::members,
                class_9135.field_48550, HouseholdLine::children,
                class_9135.field_48550, HouseholdLine::beds,
                class_9135.method_56364(16), HouseholdLine::homeShortId,
                class_9135.field_48550, HouseholdLine::foodStatus,
                class_9135.field_48550, HouseholdLine::unfedDays,
                class_9135.field_48550, HouseholdLine::pantry,
                HouseholdLine::new);
    }

    /** The kitchen panel's projection — counts only, never the items themselves. */
    public record FoodView(int stored, int dailyNeed, int hungry, int starving, int atMarket) {
        /** {@code atMarket} value when there is no market reading. */
        public static final int NO_MARKET = -2;

        /** {@code atMarket} travels first on the wire. */
        public static final class_9139<ByteBuf, FoodView> CODEC = class_9139.method_56906(
                class_9135.field_48550, FoodView::atMarket,
                class_9135.field_48550, FoodView::stored,
                class_9135.field_48550, FoodView::dailyNeed,
                class_9135.field_48550, FoodView::hungry,
                class_9135.field_48550, FoodView::starving,
                (atMarket, stored, dailyNeed, hungry, starving) ->
                        new FoodView(stored, dailyNeed, hungry, starving, atMarket));
    }

    /** People as a system: the mood number, its factors with their values, and the
     *  growth blocker. */
    public record PopulationView(int approval,
            List<String> factorKeys, List<Integer> factorValues,
            int freeBeds, String immigrationBlocker,
            /** Terse readout of the simulation level of detail. */
            String simulationLod) {
        /**
         * factorKeys and factorValues are encoded as two separate lists, each bounded by 16, so
         * nothing in the codec keeps their lengths equal. Readers that pair them by index depend
         * on the sender keeping them aligned. The three strings are each parameterised with 96.
         */
        public static final class_9139<ByteBuf, PopulationView> CODEC = class_9139.method_58025(
                class_9135.field_48550, PopulationView::approval,
                class_9135.method_56364(96).method_56433(class_9135.method_58000(16)), PopulationView::factorKeys,
                class_9135.field_48550.method_56433(class_9135.method_58000(16)), PopulationView::factorValues,
                class_9135.field_48550, PopulationView::freeBeds,
                class_9135.method_56364(96), PopulationView::immigrationBlocker,
                class_9135.method_56364(96), PopulationView::simulationLod,
                PopulationView::new);
    }

    /** The Homes panel's projection: counts always, rows capped. */
    public record Housing(int households, int housed, int homeless,
            int overcrowded, int capacity, List<HouseholdLine> lines,
            FoodView food, PopulationView population) {
        /**
         * Bounds only the lines list. The five counters go out in full, so households may be
         * larger than lines.size().
         */
        public static final int MAX_LINES = 32;

        /**
         * FoodView and PopulationView follow the counters and rows. Every part is a ByteBuf codec,
         * which lets Assets embed this inside its class_9129 codec.
         */
        public static final class_9139<ByteBuf, Housing> CODEC = class_9139.method_65036(
                class_9135.field_48550, Housing::households,
                class_9135.field_48550, Housing::housed,
                class_9135.field_48550, Housing::homeless,
                class_9135.field_48550, Housing::overcrowded,
                class_9135.field_48550, Housing::capacity,
                HouseholdLine.CODEC.method_56433(class_9135.method_58000(MAX_LINES)), Housing::lines,
                FoodView.CODEC, Housing::food,
                PopulationView.CODEC, Housing::population,
                Housing::new);
    }

    /** One job line of the labour schedule. */
    public record JobLine(JobType job, int assigned, int maxWorkers, int working) {
        /**
         * JobType travels as its ordinal and is mapped back through JobType.values(), so client
         * and server need the same constant order. Out-of-range ordinals are handled by the
         * strategy given to method_47914.
         */
        public static final class_9139<ByteBuf, JobLine> CODEC = class_9139.method_56905(
                class_9135.method_56375(class_7995.method_47914(Enum::ordinal, JobType.values(),
                        class_7995.class_7996.field_41664), Enum::ordinal),
                JobLine::job,
                class_9135.field_48550, JobLine::assigned,
                class_9135.field_48550, JobLine::maxWorkers,
                class_9135.field_48550, JobLine::working,
                JobLine::new);
    }

    /** The transport panel: the measured leg and the road state. */
    public record TransportView(int travelSeconds, int roadPercent, int speedTenths) {
        /**
         * The codec enforces no range on any of the three ints.
         */
        public static final class_9139<ByteBuf, TransportView> CODEC = class_9139.method_56436(
                class_9135.field_48550, TransportView::travelSeconds,
                class_9135.field_48550, TransportView::roadPercent,
                class_9135.field_48550, TransportView::speedTenths,
                TransportView::new);
    }

    /** The Labour panel's projection. */
    public record LabourView(List<JobLine> jobs, int unassignedAdults,
            int loggingZones, int fields, TransportView transport,
            int pacePercent) {
        /**
         * Sums assigned across the job lines independently of unassignedAdults. An empty list
         * gives 0, and lines with 2, 0 and 3 assigned give 5.
         */
        public int assigned() {
            return jobs.stream().mapToInt(JobLine::assigned).sum();
        }

        /**
         * jobs is bounded by 16. transport is embedded between fields and pacePercent, and the
         * argument order here is the wire order.
         */
        public static final class_9139<ByteBuf, LabourView> CODEC = class_9139.method_58025(
                JobLine.CODEC.method_56433(class_9135.method_58000(16)), LabourView::jobs,
                class_9135.field_48550, LabourView::unassignedAdults,
                class_9135.field_48550, LabourView::loggingZones,
                class_9135.field_48550, LabourView::fields,
                TransportView.CODEC, LabourView::transport,
                class_9135.field_48550, LabourView::pacePercent,
                LabourView::new);
    }

    /** One countable requirement to the next level — counts only. */
    public record RequirementLine(class_2561 text, boolean met) {
        /**
         * The text goes through the text component codec, which is why this codec needs
         * class_9129.
         */
        public static final class_9139<class_9129, RequirementLine> CODEC = class_9139.method_56435(
                class_8824.field_49666, RequirementLine::text,
                class_9135.field_48547, RequirementLine::met,
                RequirementLine::new);
    }

    /** The next level's plan: unlocks, all requirements, the material list and whether
     *  it is affordable. */
    public record Upgrade(int level, String nameKey, List<class_2561> unlocks,
            List<RequirementLine> requirements, List<MaterialLine> materials, boolean affordable) {
        /**
         * Bound for both the unlocks and the requirements lists.
         */
        public static final int MAX_LINES = 16;
        /**
         * Bound for the materials list. It matches Construction.MAX_MATERIALS by value only.
         */
        public static final int MAX_MATERIAL_LINES = 200;

        /** True when the upgrade can be started right now. */
        public boolean ready() {
            // allMatch over an empty stream is true, so an upgrade with no requirement lines is
            // ready whenever it is affordable. A single unmet line blocks it even when it is
            // affordable.
            return affordable && requirements.stream().allMatch(RequirementLine::met);
        }

        /**
         * affordable is sent as a flag rather than derived, so ready() on the client combines the
         * sender's verdict with the requirement flags.
         */
        public static final class_9139<class_9129, Upgrade> CODEC = class_9139.method_58025(
                class_9135.field_48550, Upgrade::level,
                class_9135.method_56364(128), Upgrade::nameKey,
                class_8824.field_49666.method_56433(class_9135.method_58000(MAX_LINES)), Upgrade::unlocks,
                RequirementLine.CODEC.method_56433(class_9135.method_58000(MAX_LINES)), Upgrade::requirements,
                MaterialLine.CODEC.method_56433(class_9135.method_58000(MAX_MATERIAL_LINES)), Upgrade::materials,
                class_9135.field_48547, Upgrade::affordable,
                Upgrade::new);
    }

    /** A neighbouring settlement as seen by the military lens. */
    public record Neighbour(UUID id, String name, int distance, boolean atWar) {
        /**
         * The name string codec is parameterised with 64. distance is a plain int whose unit the
         * codec does not fix.
         */
        public static final class_9139<ByteBuf, Neighbour> CODEC = class_9139.method_56905(
                class_4844.field_48453, Neighbour::id,
                class_9135.method_56364(64), Neighbour::name,
                class_9135.field_48550, Neighbour::distance,
                class_9135.field_48547, Neighbour::atWar,
                Neighbour::new);
    }

    /**
     * Soldier and slot counts travel as independent ints, and nothing here ties soldiers to
     * maxSoldiers or equippedSlots to equipmentSlots.
     */
    public record Military(MilitaryStance stance, int soldiers, int maxSoldiers,
            int trained, int equippedSlots, int equipmentSlots,
            boolean hasCamp, List<Neighbour> neighbours) {
        /**
         * Bound for the neighbours list, so wars() on the client counts at most this many.
         */
        public static final int MAX_NEIGHBOURS = 16;

        public int wars() {
            // Counts neighbours flagged atWar with a linear scan. An empty list gives 0.
            int count = 0;
            for (Neighbour n : neighbours) {
                if (n.atWar()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * stance goes first through STANCE_CODEC, an ordinal mapping like the other enum codecs,
         * followed by the counters and then the neighbours list.
         */
        public static final class_9139<ByteBuf, Military> CODEC = class_9139.method_65036(
                STANCE_CODEC, Military::stance,
                class_9135.field_48550, Military::soldiers,
                class_9135.field_48550, Military::maxSoldiers,
                class_9135.field_48550, Military::trained,
                class_9135.field_48550, Military::equippedSlots,
                class_9135.field_48550, Military::equipmentSlots,
                class_9135.field_48547, Military::hasCamp,
                Neighbour.CODEC.method_56433(class_9135.method_58000(MAX_NEIGHBOURS)), Military::neighbours,
                Military::new);
    }

    /** The realm standing: level, the next upgrade and the military lens. */
    public record Realm(/** The realm level and its built-in title key. */
                      int level, String levelNameKey,
                      Optional<Upgrade> upgrade,
                      Optional<Military> military) {

        /**
         * upgrade and military are wrapped in the optional codec, so an absent plan or military
         * view still encodes and decodes to Optional.empty().
         */
        public static final class_9139<class_9129, Realm> CODEC = class_9139.method_56905(
                class_9135.field_48550, Realm::level,
                class_9135.method_56364(128), Realm::levelNameKey,
                class_9135.method_56382(Upgrade.CODEC), Realm::upgrade,
                class_9135.method_56382(Military.CODEC), Realm::military,
                Realm::new);
    }

    /** Stockpile aggregate: warehouse and container counts plus capped aggregate
     *  {@code stock} lines. */
    public record Storage(int warehouses, int containers,
            int warehousesNotLoaded, List<StockLine> stock) {

        /**
         * Uses Assets.MAX_STOCK_LINES as the list bound. It is a compile-time constant, so reading
         * it does not initialise Assets.
         */
        public static final class_9139<class_9129, Storage> CODEC = class_9139.method_56905(
                class_9135.field_48550, Storage::warehouses,
                class_9135.field_48550, Storage::containers,
                class_9135.field_48550, Storage::warehousesNotLoaded,
                StockLine.CODEC.method_56433(class_9135.method_58000(Assets.MAX_STOCK_LINES)), Storage::stock,
                Storage::new);
    }

    /** The Assets panel's projection: residences and beds, with the storage aggregate,
     *  housing, labour and realm riding along. */
    public record Assets(int residences, int residenceBeds,
            int unregisteredBeds, Storage storage,
            Housing housing, LabourView labour, Realm realm) {
        /**
         * Read by Storage.CODEC as the bound for the stock list.
         */
        public static final int MAX_STOCK_LINES = 10;

        /**
         * These four read through storage, so callers can write assets.warehouses() and the like
         * without reaching into Storage. Each returns the nested value as is.
         */
        public int warehouses() { return storage.warehouses(); }
        public int containers() { return storage.containers(); }
        public int warehousesNotLoaded() { return storage.warehousesNotLoaded(); }
        public List<StockLine> stock() { return storage.stock(); }

        /**
         * The three counters come first, then Storage, Housing, LabourView and Realm in that
         * order, each bringing its own nested codecs.
         */
        public static final class_9139<class_9129, Assets> CODEC = class_9139.method_64265(
                class_9135.field_48550, Assets::residences,
                class_9135.field_48550, Assets::residenceBeds,
                class_9135.field_48550, Assets::unregisteredBeds,
                Storage.CODEC, Assets::storage,
                Housing.CODEC, Assets::housing,
                LabourView.CODEC, Assets::labour,
                Realm.CODEC, Assets::realm,
                Assets::new);
    }

    // ---------------------------------------------------- top-level composite

    /** Who founded the settlement and how long ago. */
    public record Founding(String founderName,
                       long daysSinceFounding) {

        /**
         * The founderName string codec is parameterised with 64. daysSinceFounding is a long.
         */
        public static final class_9139<ByteBuf, Founding> CODEC = class_9139.method_56435(
                class_9135.method_56364(64), Founding::founderName,
                class_9135.field_48551, Founding::daysSinceFounding,
                Founding::new);
    }

    /**
     * The three enum codecs share one pattern: encode the ordinal, then decode by indexing the
     * values array under the given strategy. Renaming constants is harmless, but reordering or
     * inserting one shifts every later value.
     */
    private static final class_9139<ByteBuf, SettlementStatus> STATUS_CODEC =
            class_9135.method_56375(class_7995.method_47914(Enum::ordinal, SettlementStatus.values(),
                    class_7995.class_7996.field_41664), Enum::ordinal);

    /**
     * Declared on the enclosing record and read from Construction's codec.
     */
    private static final class_9139<ByteBuf, ConstructionStatus> CONSTRUCTION_STATUS_CODEC =
            class_9135.method_56375(class_7995.method_47914(Enum::ordinal, ConstructionStatus.values(),
                    class_7995.class_7996.field_41664), Enum::ordinal);

    private static final class_9139<ByteBuf, MilitaryStance> STANCE_CODEC =
            class_9135.method_56375(class_7995.method_47914(Enum::ordinal, MilitaryStance.values(),
                    class_7995.class_7996.field_41664), Enum::ordinal);

    /** The glance counters, in the domain type's own shape. */
    public static final class_9139<ByteBuf, SettlementStats> STATS_CODEC =
            class_9139.method_65036(
                    class_9135.field_48550, SettlementStats::population,
                    class_9135.field_48550, SettlementStats::adults,
                    class_9135.field_48550, SettlementStats::children,
                    class_9135.field_48550, SettlementStats::employed,
                    class_9135.field_48550, SettlementStats::unemployedAdults,
                    class_9135.field_48550, SettlementStats::beds,
                    class_9135.field_48550, SettlementStats::jobSites,
                    class_9135.field_48550, SettlementStats::bells,
                    SettlementStats::new);

    /**
     * Every sub-codec above is reached from here. construction and message are optional, so a
     * settlement with no active project or banner still decodes, while assets is always present.
     * Reordering the arguments changes the wire format, and since both ends use this one constant,
     * they change together.
     */
    public static final class_9139<class_9129, SettlementOverview> CODEC = class_9139.method_71952(
            class_4844.field_48453, SettlementOverview::id,
            class_9135.method_56364(64), SettlementOverview::name,
            STATUS_CODEC, SettlementOverview::status,
            class_9135.field_48550, SettlementOverview::territoryRadius,
            class_2338.field_48404, SettlementOverview::townHall,
            Founding.CODEC, SettlementOverview::founding,
            STATS_CODEC, SettlementOverview::stats,
            class_9135.field_48547, SettlementOverview::canAdminister,
            class_9135.method_56382(Construction.CODEC), SettlementOverview::construction,
            Assets.CODEC, SettlementOverview::assets,
            class_8824.field_49667, SettlementOverview::message,
            SettlementOverview::new);
}
