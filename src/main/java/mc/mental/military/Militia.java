package mc.mental.military;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingType;
import mc.mental.debug.ModLog;
import mc.mental.progress.TownHallLevel;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * A settlement's militia: who counts as an enemy, how soldiers fight, and the orders and wars of
 * the settlement.
 */
public final class Militia {
    /** Translation key prefix for the broadcasts, e.g. {@code military.village-master.war_declared}. */
    private static final String KEY = "military.village-master.";

    /** Ticks between strikes. */
    public static final int ATTACK_COOLDOWN_TICKS = 20;
    /** Reach of a strike, on top of half the target's width. */
    public static final double REACH = 2.6;
    /** Damage of an unarmed, untrained strike. */
    private static final double BARE_HANDS = 1.0;
    /** Extra damage a fully trained soldier adds. */
    private static final double TRAINING_DAMAGE = 2.0;
    /** How far from the post a target may be before it is given up ({@code lostTarget}). */
    public static final double PURSUIT_RANGE = 32.0;

    /**
     * Static helpers only; never instantiated.
     */
    private Militia() {
    }

    /** Whether the settlement has reached the town hall level that allows a militia. */
    public static boolean unlocked(Settlement settlement) {
        return TownHallLevel.hasMilitary(settlement);
    }

    /** The settlement's training camp, if it has one. */
    public static Optional<BuildingRecord> camp(Settlement settlement) {
        // With several camps, the one returned depends on the iteration order of the buildings
        // map.
        return settlement.buildings().values().stream()
                .filter(b -> b.type() == BuildingType.TRAINING_CAMP)
                .findFirst();
    }

    /** Where the garrison stands: the camp's centre, or the town hall if there is no camp. */
    public static class_2338 post(Settlement settlement) {
        return camp(settlement).map(b -> b.bounds().method_22874()).orElseGet(settlement::townHallPos);
    }

    // ---- who the militia answers to ---------------------------------------------------------

    /**
     * Whether {@code candidate} is an enemy of this settlement: any living hostile mob, or a
     * villager of another settlement at war with this one, whichever side declared it. Players
     * never are.
     */
    public static boolean isEnemy(MinecraftServer server, Settlement settlement, class_1309 candidate) {
        // The liveness and player checks run first, so a player is never an enemy, even a member
        // of a settlement at war.
        if (!candidate.method_5805() || candidate instanceof class_1657) {
            return false;
        }
        if (candidate instanceof class_1569) {
            // Hostile mobs always are.
            return true;
        }
        if (!(candidate instanceof class_1646)) {
            // Other creatures never are.
            return false;
        }
        // A war recorded on either side counts.
        MilitaryRecord military = settlement.military();
        if (military.wars().isEmpty()) {
            return false;
        }
        // A villager belonging to no settlement, or to this one, is never an enemy.
        return SettlementManager.get(server).settlementOfResident(candidate.method_5667())
                .filter(other -> !other.id().equals(settlement.id()))
                .filter(other -> military.isAtWarWith(other.id())
                        || other.military().isAtWarWith(settlement.id()))
                .isPresent();
    }

    // ---- the fight --------------------------------------------------------------------------

    /** The nearest enemy of this village within {@code range} of {@code around}, or empty. */
    public static Optional<class_1309> findTarget(class_3218 level, Settlement settlement, class_1646 soldier,
                                                  class_243 around, double range) {
        MinecraftServer server = level.method_8503();
        // Horizontal extent is twice the range, and height is capped at 16. A range of 24 gives a
        // 48 × 16 × 48 box. It is a box, not a sphere, so corners lie beyond the range.
        class_238 box = class_238.method_30048(around, range * 2.0, Math.min(range, 8.0) * 2.0, range * 2.0);
        List<class_1309> candidates = level.method_8390(class_1309.class, box,
                entity -> entity != soldier && isEnemy(server, settlement, entity));
        // Nearest to the soldier, not to the centre of the search.
        return candidates.stream().min(Comparator.comparingDouble(soldier::method_5858));
    }

    /** Close enough to hit: horizontally within reach widened by the target's width, and within three blocks vertically. */
    public static boolean inReach(class_1646 soldier, class_1309 target) {
        double dx = soldier.method_23317() - target.method_23317();
        double dz = soldier.method_23321() - target.method_23321();
        // For a target 0.6 wide, reach is 2.9, compared as 8.41 against the squared horizontal
        // distance.
        double reach = REACH + target.method_17681() / 2.0F;
        return dx * dx + dz * dz <= reach * reach && Math.abs(soldier.method_23318() - target.method_23318()) <= 3.0;
    }

    /**
     * What this soldier hits for: bare hands, plus the weapon's attack damage, plus a share of
     * {@link #TRAINING_DAMAGE} by training.
     */
    public static float damageOf(class_1646 soldier, int training) {
        double weapon = Equipment.weaponDamage(soldier.method_6118(class_1304.field_6173));
        // Training is clamped again here and scales linearly. A weapon total of 6 at training 50
        // hits for 1 + 6 + 1 = 8.
        double trained = TRAINING_DAMAGE * Math.clamp(training, 0, MilitaryRecord.MAX_TRAINING)
                / MilitaryRecord.MAX_TRAINING;
        return (float) (BARE_HANDS + weapon + trained);
    }

    /** One blow: swing, damage, and a small knockback. */
    public static void strike(class_3218 level, class_1646 soldier, class_1309 target, int training) {
        float damage = damageOf(soldier, training);
        soldier.method_23667(class_1268.field_5808, true);
        target.method_64397(level, level.method_48963().method_48812(soldier), damage);
        // Push the target away from the soldier.
        double dx = target.method_23317() - soldier.method_23317();
        double dz = target.method_23321() - soldier.method_23321();
        target.method_6005(0.4, -dx, -dz);
    }

    /** Clears the memories that would make the soldier flee instead of fight. */
    public static void steadyNerves(class_1646 soldier) {
        soldier.method_18868().method_18875(class_4140.field_18453);
        soldier.method_18868().method_18875(class_4140.field_18451);
        soldier.method_18868().method_18875(class_4140.field_18452);
        soldier.method_18868().method_18875(class_4140.field_22357);
    }

    // ---- orders -----------------------------------------------------------------------------

    /** Sets the stance; the commander is kept only for {@link MilitaryStance#FOLLOW}. */
    public static void order(MinecraftServer server, Settlement settlement, MilitaryStance stance, Optional<UUID> commander) {
        SettlementManager.get(server).updateMilitary(settlement.id(), military -> military.withStance(stance, commander));
        ModLog.TASK.info("{} militia stance is now {}", settlement, stance);
    }

    /**
     * Declares war between two settlements, recorded on both sides, and announces it. Returns
     * false for the settlement itself, an existing war, or when the war could not be recorded.
     */
    public static boolean declareWar(MinecraftServer server, Settlement settlement, Settlement enemy) {
        if (settlement.id().equals(enemy.id()) || settlement.military().isAtWarWith(enemy.id())) {
            return false;
        }
        // One time from one level is used as the start for both sides, so the two entries agree.
        long now = server.method_30002().method_8510();
        SettlementManager manager = SettlementManager.get(server);
        if (manager.updateMilitary(settlement.id(), military -> military.withWar(enemy.id(), now)).isEmpty()) {
            return false; // the war could not be recorded; announce nothing
        }
        // This side's result is not checked. If it fails, the war stands on one side only, which
        // isEnemy and makePeace both accept.
        manager.updateMilitary(enemy.id(), military -> military.withWar(settlement.id(), now));
        ModLog.SETTLEMENT.info("{} declared war on {}", settlement, enemy);
        announce(server, class_2561.method_43469(KEY + "war_declared", settlement.name(), enemy.name())
                .method_27692(class_124.field_1061), settlement, enemy);
        return true;
    }

    /** Makes peace from either side — one speaking alone is enough. */
    public static boolean makePeace(MinecraftServer server, Settlement settlement, Settlement enemy) {
        // Peace goes ahead if either side records the war. withoutWar leaves a side that has no
        // record unchanged.
        if (!settlement.military().isAtWarWith(enemy.id()) && !enemy.military().isAtWarWith(settlement.id())) {
            return false;
        }
        SettlementManager manager = SettlementManager.get(server);
        manager.updateMilitary(settlement.id(), military -> military.withoutWar(enemy.id()));
        manager.updateMilitary(enemy.id(), military -> military.withoutWar(settlement.id()));
        ModLog.SETTLEMENT.info("{} made peace with {}", settlement, enemy);
        announce(server, class_2561.method_43469(KEY + "peace_made", settlement.name(), enemy.name())
                .method_27692(class_124.field_1060), settlement, enemy);
        return true;
    }

    /**
     * The nearest settlement in the same dimension that {@code settlement} is at war with, by town
     * hall distance. Empty while at peace.
     */
    public static Optional<Settlement> warTarget(MinecraftServer server, Settlement settlement) {
        SettlementManager manager = SettlementManager.get(server);
        // War entries whose settlement no longer resolves are skipped, as are settlements in other
        // dimensions.
        return settlement.military().wars().keySet().stream()
                .map(manager::get)
                .flatMap(Optional::stream)
                .filter(enemy -> enemy.dimension().equals(settlement.dimension()))
                .min(Comparator.comparingDouble(enemy -> enemy.townHallPos().method_10262(settlement.townHallPos())));
    }

    /** Tells members of either settlement, and anyone near either town hall, the message. */
    private static void announce(MinecraftServer server, class_2561 message, Settlement a, Settlement b) {
        // Each online player gets the message at most once, even if a member of both settlements.
        for (class_3222 player : server.method_3760().method_14571()) {
            boolean member = a.roleOf(player.method_5667()).isPresent() || b.roleOf(player.method_5667()).isPresent();
            boolean nearby = player.method_24515().method_19771(a.townHallPos(), 96)
                    || player.method_24515().method_19771(b.townHallPos(), 96);
            if (member || nearby) {
                player.method_7353(message, false);
            }
        }
    }

    /** The commanding player, if online and in this level. */
    public static Optional<class_3222> commanderOf(class_3218 level, Settlement settlement) {
        // An offline commander resolves to null and is dropped, the same as one in another level.
        return settlement.military().commander()
                .map(id -> level.method_8503().method_3760().method_14602(id))
                .filter(player -> player != null && player.method_51469() == level);
    }

    /** Whether a remembered target is gone, dead, in another level, or beyond {@link #PURSUIT_RANGE} of the post. */
    public static boolean lostTarget(class_1646 soldier, @Nullable class_1297 target, class_243 post) {
        // The null check comes first so the later checks never see null. Distance is measured from
        // the post, not the soldier, as a squared comparison against 1024.
        return target == null || !target.method_5805()
                || target.method_37908() != soldier.method_37908()
                || target.method_19538().method_1025(post) > PURSUIT_RANGE * PURSUIT_RANGE;
    }
}
