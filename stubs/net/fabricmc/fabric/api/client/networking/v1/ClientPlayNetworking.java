/** Stand-in for Fabric API's ClientPlayNetworking, running over the in-process {@link Loopback}. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /**
     * Sets the client's handler for a server-to-client payload type, which must be registered in
     * {@code PayloadTypeRegistry.playS2C()}. Returns false if that type already has a handler.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                       PlayPayloadHandler<T> handler) {
        return Loopback.registerClientReceiver(type, handler);
    }

    /** Sends the payload to the server; throws {@link IllegalStateException} when the client is not connected. */
    public static void send(class_8710 payload) {
        Loopback.sendToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a client receiver gets besides the payload. */
    public record Context(class_310 client) {
    }
}
