/** Stand-in for Fabric API's ServerPlayNetworking, running over the in-process {@link Loopback}. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /**
     * Sets the server's handler for a client-to-server payload type, which must be registered in
     * {@link PayloadTypeRegistry#playC2S()}. Returns false if that type already has a handler.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        return Loopback.registerServerReceiver(type, handler);
    }

    /** Encodes and decodes the payload with its {@code playS2C} codec and queues the copy for the player's client. */
    public static void send(class_3222 player, class_8710 payload) {
        Loopback.sendToClient(player, payload);
    }

    /** Whether the player's connected client declared it can receive this payload type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return Loopback.canSend(player, type);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a server receiver learns about the sender. */
    public record Context(class_3222 player) {
    }
}
