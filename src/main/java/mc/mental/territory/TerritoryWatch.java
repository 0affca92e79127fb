/*
 * Tracks which settlement territory each online player stands in and sends a crossing message when
 * that changes. Once register has hooked the handlers, the end-of-tick hook runs every
 * CHECK_INTERVAL ticks: it looks up each listed player's position through SettlementManager,
 * compares the result with the static standingIn map, updates the map and calls announce.
 * Disconnect, server stop and forget drop entries, so a player found inside a territory afterwards
 * gets a fresh entering message.
 */
package mc.mental.territory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import mc.mental.network.TerritoryPayloads;
import mc.mental.progress.TownHallLevel;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Watches where players walk and tells them when they enter or leave a settlement's territory.
 */
public final class TerritoryWatch {

    /** Players are checked every this many server ticks. */
    private static final int CHECK_INTERVAL = 10;

    /** Settlement each player was last seen in; players outside every territory have no entry. */
    private static final Map<UUID, UUID> standingIn = new HashMap<>();

    private TerritoryWatch() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(TerritoryWatch::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                standingIn.remove(handler.method_32311().method_5667()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> standingIn.clear());
    }

    private static void tick(MinecraftServer server) {
        // Runs the check only when server.method_3780() is a multiple of 10; e.g. 20 and 30 check,
        // 25 does not.
        if (server.method_3780() % CHECK_INTERVAL != 0) {
            return;
        }
        SettlementManager manager = SettlementManager.get(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            Optional<Settlement> here = manager.findAt(player.method_51469(), player.method_24515());
            UUID was = standingIn.get(player.method_5667());
            UUID now = here.map(Settlement::id).orElse(null);
            // Objects.equals treats two nulls as equal, so staying outside every territory sends
            // nothing.
            if (Objects.equals(was, now)) {
                continue;
            }
            if (now == null) {
                standingIn.remove(player.method_5667());
            } else {
                standingIn.put(player.method_5667(), now);
            }
            // Walking straight from one settlement into another only announces entering the new
            // one. In the else branch was is never null, since two nulls continued above; if the
            // manager no longer knows that id, no leaving message goes out.
            if (here.isPresent()) {
                announce(player, here.get(), true);
            } else {
                manager.get(was).ifPresent(left -> announce(player, left, false));
            }
        }
    }

    private static void announce(class_3222 player, Settlement settlement, boolean entering) {
        // A player whose client cannot take the Crossing payload gets no message, though the map
        // was already updated.
        if (!ServerPlayNetworking.canSend(player, TerritoryPayloads.Crossing.TYPE)) {
            return;
        }
        ServerPlayNetworking.send(player, new TerritoryPayloads.Crossing(
                entering,
                settlement.name(),
                TownHallLevel.nameKey(settlement.level()),
                settlement.roleOf(player.method_5667()).isPresent(),
                settlement.stats().population()));
    }

    public static void forget(UUID player) {
        standingIn.remove(player);
    }
}
