package mc.mental.simulation;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mc.mental.config.SettlementConfig;
import mc.mental.settlement.Settlement;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Die Detailstufen einer Simulation: wie viel von einem Settlement simuliert wird, hängt
 * davon ab, ob jemand in der Nähe ist.
 *
 * * FULL – ein Spieler, der kein Zuschauer ist, ist höchstens lodFullDistance vom Rathaus
 *   entfernt.
 * * REDUCED – der Rathauschunk ist geladen, aber niemand ist nahe.
 * * ABSTRACT – Dimension oder Rathauschunk sind nicht geladen.
 */
public enum SimulationLod {
    FULL,
    REDUCED,
    ABSTRACT;

    /**
     * Each settlement's level is reused for up to 20 counted ticks.
     */
    private static final int CACHE_TICKS = 20;
    private static final Map<UUID, SimulationLod> cache = new HashMap<>();
    private static final Map<UUID, Long> cachedAt = new HashMap<>();

    public String translationKey() {
        return "simulation.village-master.lod." + name().toLowerCase(Locale.ROOT);
    }

    /** Aktuelle Stufe eines Settlements, kurz gecacht. */
    public static SimulationLod of(MinecraftServer server, Settlement settlement) {
        long now = server.method_30002().method_8510();
        Long at = cachedAt.get(settlement.id());
        SimulationLod cached = cache.get(settlement.id());
        // now >= at discards entries stored before the counter moved backwards.
        if (cached != null && at != null && now >= at && now - at < CACHE_TICKS) {
            return cached;
        }
        SimulationLod lod = compute(server, settlement);
        cache.put(settlement.id(), lod);
        cachedAt.put(settlement.id(), now);
        return lod;
    }

    public static void clear() {
        cache.clear();
        cachedAt.clear();
    }

    private static SimulationLod compute(MinecraftServer server, Settlement settlement) {
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        if (level == null || !level.method_14178().method_12123(
                settlement.townHallPos().method_10263() >> 4, settlement.townHallPos().method_10260() >> 4)) {
            return ABSTRACT;
        }
        double range = SettlementConfig.get().lodFullDistance;
        for (class_3222 player : level.method_18456()) {
            // Only non-spectator players in the settlement's own level count.
            if (!player.method_7325()
                    && player.method_24515().method_10262(settlement.townHallPos()) <= range * range) {
                return FULL;
            }
        }
        return REDUCED;
    }
}
