/** Stand-in for Minecraft's PlayerManager (intermediary class_3324): the online players and the operators. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Map<UUID, Integer> operatorLevels = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }

    public @Nullable class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public boolean method_14569(GameProfile profile) {
        return operatorLevels.containsKey(profile.getId());
    }

    int getOperatorLevel(GameProfile profile) {
        return operatorLevels.getOrDefault(profile.getId(), 0);
    }

    /** Stand-in only: makes the profile an operator with the permission level (0 takes it away). */
    public void setOperator(GameProfile profile, int level) {
        if (level > 0) {
            operatorLevels.put(profile.getId(), level);
        } else {
            operatorLevels.remove(profile.getId());
        }
    }

    /**
     * Stand-in only: the player joins — listed, remembered by the user cache and spawned into its world. Returns
     * its network handler (for the host's connection events).
     */
    public class_3244 join(class_3222 player) {
        player.removalReason = null;
        players.add(player);
        class_3312 cache = server.method_3793();
        if (cache != null) {
            cache.method_14508(player.method_7334());
        }
        player.method_37908().method_8649(player);
        return new class_3244(player);
    }

    /** Stand-in only: the player leaves and is removed from its world. */
    public void leave(class_3222 player) {
        players.remove(player);
        player.method_5650(class_1297.class_5529.field_27001);
    }
}
