package mc.mental.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.construction.ConstructionProject;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server side of the construction preview: periodically tells every player what building "ghost" each nearby site has — and that sites have vanished — so the client can render it. Push-based, on a slow timer rather than per-block sync.
 *
 * <p>The client only ever <em>adds</em> ghosts through {@link SitePayloads.Preview} and <em>removes</em> them via {@link SitePayloads.Clear}, sent once a site is no longer tracked for the player.</p>
 */
public final class SiteNetworking {
    private SiteNetworking() {
    }

    private static final int CHECK_INTERVAL = 40;          // ticks (~2 s)
    private static final double SEND_RANGE = 160.0;        // blocks
    /** Larger structures stay tracked but are never previewed, keeping the payload bounded. */
    private static final int MAX_PREVIEW_CELLS = 120_000;

    /** Per player: settlement id → the project version they were last sent. */
    private static final Map<UUID, Map<UUID, Integer>> sent = new HashMap<>();

    public static void register() {
        PayloadTypeRegistry.playS2C().register(SitePayloads.Preview.TYPE, SitePayloads.Preview.CODEC);
        PayloadTypeRegistry.playS2C().register(SitePayloads.Clear.TYPE, SitePayloads.Clear.CODEC);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs the sync only on ticks divisible by CHECK_INTERVAL, that is once every 40
            // ticks.
            if (server.method_30002().method_8510() % CHECK_INTERVAL == 0L) tick(server);
        });
        // Drops per-player state so the map does not keep entries for departed players.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> sent.remove(handler.method_32311().method_5667()));
        // A fresh connection has no ghosts yet — the next sync must resend everything.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sent.remove(handler.method_32311().method_5667()));
        // The map is static and outlives the server, so a restart in the same process must start
        // empty.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> sent.clear());
    }

    private static void tick(MinecraftServer server) {
        SettlementManager manager = SettlementManager.get(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!ServerPlayNetworking.canSend(player, SitePayloads.Preview.TYPE)) continue; // client can't receive previews
            Map<UUID, Integer> known = sent.computeIfAbsent(player.method_5667(), id -> new HashMap<>());
            Set<UUID> stillNear = new HashSet<>();
            for (Settlement settlement : manager.all()) {
                if (!settlement.dimension().equals(player.method_51469().method_27983().method_29177())) continue;
                // Only the town hall project is previewed, and only while it is active.
                Optional<ConstructionProject> project = settlement.townHallProject()
                        .filter(p -> p.status().isActive());
                if (project.isEmpty()) continue;
                // Squared block distance to the project's anchor.
                double dist = player.method_24515().method_10262(project.get().placement().anchor());
                // Hysteresis: ghosts are sent within 160 blocks (25,600 squared) but kept until
                // 320 (102,400 squared), so standing near one edge does not cause send/clear
                // churn.
                if (dist > (SEND_RANGE * 2) * (SEND_RANGE * 2)) continue; // tracked out to twice the send range
                stillNear.add(settlement.id());
                // Oversized sites still count as near, so a ghost already sent for them is not
                // cleared while the player is in range.
                if (project.get().structure().cellCount() > MAX_PREVIEW_CELLS) continue; // tracked, but too large to preview
                int version = version(project.get());
                // Comparing through Integer.equals also handles an id never sent, whose get
                // returns null. A resend happens only inside SEND_RANGE and only when the version
                // changed.
                if (dist <= SEND_RANGE * SEND_RANGE && !Integer.valueOf(version).equals(known.get(settlement.id()))) {
                    ServerPlayNetworking.send(player, new SitePayloads.Preview(
                            settlement.id(), project.get().placement(), project.get().footprint(), project.get().structure()));
                    known.put(settlement.id(), version);
                }
            }
            // Anything we sent before that is no longer near → clear it on the client.
            known.keySet().removeIf(id -> {
                if (stillNear.contains(id)) return false;
                ServerPlayNetworking.send(player, new SitePayloads.Clear(id));
                return true;
            });
        }
    }

    /** Changes when the blueprint, placement or status of the project changes. */
    private static int version(ConstructionProject project) {
        // Overflow just wraps, which is harmless for an equality key. With the same blueprint and
        // placement, a status step from ordinal 1 to 2 raises the value by 1.
        return project.blueprint().hashCode() * 31
                + project.placement().hashCode() * 7
                + project.status().ordinal();
    }
}
