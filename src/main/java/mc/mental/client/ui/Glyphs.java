/*
 * Maps the Ledger's sections, jobs and building types to item stacks used as icons. The named
 * constants are stacks created once and shared, while each call to of builds a fresh stack from a
 * switch over the enum. Several entries reuse the same item, such as MARKET, APPROVAL,
 * MARKET_WORKER and the market building, so changing one may call for changing its partners.
 */
package mc.mental.client.ui;

import mc.mental.building.BuildingType;
import mc.mental.job.JobType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/**
 * Icons for the Ledger, taken from vanilla items.
 *
 * <p>Every job and building has one.</p>
 */
@Environment(EnvType.CLIENT)
public final class Glyphs {

    /**
     * Each constant is one stack instance handed to every caller, so any change made to it shows
     * wherever it is drawn.
     */
    public static final class_1799 SETTLEMENT = new class_1799(class_1802.field_16315);
    public static final class_1799 APPROVAL = new class_1799(class_1802.field_8687);
    public static final class_1799 TERRITORY = new class_1799(class_1802.field_8895);
    public static final class_1799 PEOPLE = new class_1799(class_1802.field_8086);
    public static final class_1799 HOUSEHOLDS = new class_1799(class_1802.field_8789);
    public static final class_1799 FOOD = new class_1799(class_1802.field_8229);
    public static final class_1799 STOCK = new class_1799(class_1802.field_8106);
    public static final class_1799 BUILDINGS = new class_1799(class_1802.field_8691);
    public static final class_1799 CONSTRUCTION = new class_1799(class_1802.field_16482);
    public static final class_1799 JOBS = new class_1799(class_1802.field_8475);
    public static final class_1799 ROADS = new class_1799(class_1802.field_8370);
    public static final class_1799 MARKET = new class_1799(class_1802.field_8687);
    public static final class_1799 NEWCOMERS = new class_1799(class_1802.field_16539);
    public static final class_1799 SIMULATION = new class_1799(class_1802.field_8557);
    public static final class_1799 SURVEY = new class_1799(class_1802.field_27070);
    public static final class_1799 WARNING = new class_1799(class_1802.field_8530);
    public static final class_1799 UPGRADES = new class_1799(class_1802.field_8862);
    public static final class_1799 MILITARY = new class_1799(class_1802.field_8371);
    public static final class_1799 WAR = new class_1799(class_1802.field_8399);

    private Glyphs() {
    }

    /**
     * The switch has no default, so a new JobType constant will not compile here until it gets a
     * case.
     */
    public static class_1799 of(JobType job) {
        return switch (job) {
            case BUILDER -> new class_1799(class_1802.field_20390);
            case LUMBERJACK -> new class_1799(class_1802.field_8475);
            case FORESTER -> new class_1799(class_1802.field_17535);
            case FARMER -> new class_1799(class_1802.field_8861);
            case MARKET_WORKER -> new class_1799(class_1802.field_8687);
            // Shares its item with STOCK and the warehouse building.
            case WAREHOUSE_WORKER -> new class_1799(class_1802.field_8106);
            // Same item as MILITARY.
            case SOLDIER -> new class_1799(class_1802.field_8371);
        };
    }

    /**
     * Every BuildingType needs a case here too. Several reuse a section's item, such as TOWN_HALL
     * with SETTLEMENT and RESIDENCE with HOUSEHOLDS.
     */
    public static class_1799 of(BuildingType type) {
        return switch (type) {
            case TOWN_HALL -> new class_1799(class_1802.field_16315);
            case RESIDENCE -> new class_1799(class_1802.field_8789);
            case WAREHOUSE -> new class_1799(class_1802.field_8106);
            case GRANARY -> new class_1799(class_1802.field_17528);
            case LOGGING_ZONE -> new class_1799(class_1802.field_8583);
            case FIELD -> new class_1799(class_1802.field_8317);
            case MARKET -> new class_1799(class_1802.field_8687);
            case TRAINING_CAMP -> new class_1799(class_1802.field_22420);
        };
    }
}
