/**
 * Stand-in only (no Fabric counterpart): the in-process connection between the server side and the client
 * side of the networking stand-ins. Every payload crossing it is encoded and decoded with its registered codec.
 * Server-bound payloads are handled at once; client-bound ones wait in a per-player queue until delivered.
 */
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class Loopback {
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS =
            new ConcurrentHashMap<>();
    private static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS =
            new ConcurrentHashMap<>();
    private static final Map<UUID, Connection> CONNECTIONS = new ConcurrentHashMap<>();
    private static volatile @Nullable ClientConnection localClient;

    private record Connection(class_3244 handler, Set<class_8710.class_9154<?>> channels,
                              Queue<class_8710> clientBound) {
    }

    private record ClientConnection(class_310 client, class_634 handler, class_3244 serverHandler,
                                    MinecraftServer server) {
    }

    private Loopback() {
    }

    private static void open(class_3244 handler, MinecraftServer server, Set<class_8710.class_9154<?>> channels) {
        class_3222 player = handler.method_32311();
        CONNECTIONS.put(player.method_5667(), new Connection(handler, channels, new ConcurrentLinkedQueue<>()));
        ServerPlayConnectionEvents.JOIN.invoker()
                .onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
    }

    /** Fires DISCONNECT for a connected handler, then drops its connection and undelivered payloads. */
    public static void disconnect(class_3244 handler, MinecraftServer server) {
        UUID id = handler.method_32311().method_5667();
        Connection connection = CONNECTIONS.get(id);
        if (connection == null || connection.handler() != handler) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server);
        CONNECTIONS.remove(id, connection);
    }

    public static boolean isConnected(class_3222 player) {
        return CONNECTIONS.containsKey(player.method_5667());
    }

    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        Connection connection = CONNECTIONS.get(player.method_5667());
        return connection != null && connection.channels().contains(type);
    }

    public static <T extends class_8710> boolean registerServerReceiver(
            class_8710.class_9154<T> type, ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.PLAY_C2S.codec(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type
                    + ": no play C2S payload type is registered with that id");
        }
        return SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Round-trips the payload through its playS2C codec and queues the copy for the player's client. Payloads for
     * a player without a connection, or of a type the client did not declare, are dropped after encoding.
     */
    public static void sendToClient(class_3222 player, class_8710 payload) {
        class_8710 copy = roundTrip(PayloadTypeRegistryImpl.PLAY_S2C, payload);
        Connection connection = CONNECTIONS.get(player.method_5667());
        if (connection != null && connection.channels().contains(copy.method_56479())) {
            connection.clientBound().add(copy);
        }
    }

    /** Removes and returns the payloads queued for the player's client, oldest first. */
    public static List<class_8710> drainClientBound(class_3222 player) {
        List<class_8710> drained = new ArrayList<>();
        Connection connection = CONNECTIONS.get(player.method_5667());
        if (connection != null) {
            for (class_8710 payload; (payload = connection.clientBound().poll()) != null; ) {
                drained.add(payload);
            }
        }
        return drained;
    }

    /**
     * Delivers a payload sent by the player's client: it is round-tripped through its playC2S codec and handed to
     * the server receiver with the player's context. Returns false when no receiver is registered for its type.
     */
    @SuppressWarnings("unchecked")
    public static boolean receiveFromClient(class_3222 player, class_8710 payload) {
        if (!isConnected(player)) {
            throw new IllegalStateException("Player " + player.method_5667() + " is not connected");
        }
        class_8710 copy = roundTrip(PayloadTypeRegistryImpl.PLAY_C2S, payload);
        var handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(copy.method_56479());
        if (handler == null) {
            return false;
        }
        // The receiver runs on the calling thread; Fabric runs play receivers on the server
        // thread.
        handler.receive(copy, new ServerPlayNetworking.Context(player));
        return true;
    }

    /**
     * Connects the local client as the server handler's player. The client accepts the payload types that have a
     * client receiver (also ones registered later); JOIN fires on the server side.
     */
    public static void connectClient(class_310 client, class_634 handler, class_3244 serverHandler,
                                     MinecraftServer server) {
        disconnectClient();
        localClient = new ClientConnection(client, handler, serverHandler, server);
        open(serverHandler, server, CLIENT_RECEIVERS.keySet());
    }

    /** Disconnects the local client, if connected: DISCONNECT fires on the server side, then on the client side. */
    public static void disconnectClient() {
        ClientConnection connection = localClient;
        if (connection == null) {
            return;
        }
        localClient = null;
        disconnect(connection.serverHandler(), connection.server());
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection.handler(), connection.client());
    }

    public static <T extends class_8710> boolean registerClientReceiver(
            class_8710.class_9154<T> type, ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.PLAY_S2C.codec(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for " + type
                    + ": no play S2C payload type is registered with that id");
        }
        return CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Sends a payload from the local client to the server receivers; throws when the client is not connected. */
    public static void sendToServer(class_8710 payload) {
        ClientConnection connection = localClient;
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        receiveFromClient(connection.serverHandler().method_32311(), payload);
    }

    /** Hands the payloads queued for the local client to its receivers, oldest first; returns how many. */
    @SuppressWarnings("unchecked")
    public static int deliverToClient() {
        ClientConnection connection = localClient;
        if (connection == null) {
            return 0;
        }
        int delivered = 0;
        for (class_8710 payload : drainClientBound(connection.serverHandler().method_32311())) {
            var handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>)
                    CLIENT_RECEIVERS.get(payload.method_56479());
            if (handler != null) {
                // Runs on the calling thread; Fabric runs client play receivers on the client
                // thread.
                handler.receive(payload, new ClientPlayNetworking.Context(connection.client()));
                delivered++;
            }
        }
        return delivered;
    }

    /**
     * Encodes the payload with the codec registered for its type and decodes a copy from the bytes. An unregistered
     * type throws {@link IllegalArgumentException}; bytes left unread throw {@link IllegalStateException}.
     */
    @SuppressWarnings("unchecked")
    public static class_8710 roundTrip(PayloadTypeRegistryImpl<class_9129> registry, class_8710 payload) {
        class_8710.class_9154<?> type = payload.method_56479();
        var codec = (class_9139<class_9129, class_8710>) registry.codec(type);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type + " is not registered for " + registry);
        }
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            class_8710 copy = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + type);
            }
            return copy;
        } finally {
            buf.release();
        }
    }
}
