/** Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222). */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** The operator level from the server's player manager (0 when not an operator). */
    public int getPermissionLevel() {
        return server.method_3760().getOperatorLevel(method_7334());
    }

    public boolean method_64475(int level) {
        return getPermissionLevel() >= level;
    }

    /** Stand-in only: a command source for commands this player runs. */
    public class_2168 getCommandSource() {
        return new class_2168(server, method_51469(), method_19538(), this, getPermissionLevel());
    }
}
