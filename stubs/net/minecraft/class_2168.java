/** Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, where. */
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Feedback goes to the player's messages, or to the server log for a source without a player. */
public class class_2168 implements class_2172 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43471("permissions.requires.player"));

    private final MinecraftServer server;
    private final @Nullable class_3222 player;
    private final int permissionLevel;

    /**
     * The world and position arguments are dropped, unlike Minecraft's command source, which keeps
     * both for its getters.
     */
    public class_2168(MinecraftServer server, class_3218 world, class_243 position, @Nullable class_3222 player,
            int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw REQUIRES_PLAYER.create();
        }
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public void method_9213(class_2561 message) {
        send(message.method_27661().method_27692(class_124.field_1061));
    }

    /**
     * The broadcastToOps flag is ignored here and the feedback is always sent; in Minecraft, true
     * also relays the message to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            LOGGER.info(message.getString());
        }
    }
}
