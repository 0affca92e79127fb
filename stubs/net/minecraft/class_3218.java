/** Stand-in for Minecraft's ServerWorld (intermediary class_3218). */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

/**
 * The server-side world. Keeps points of interest in step with block changes, and unloads the entities of a chunk
 * with the chunk (they come back when it loads again). Fires Fabric's chunk/entity load and unload events, as
 * Fabric's own hooks in the game do.
 */
public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_4153 pointsOfInterest = new class_4153();
    private final class_26 persistentStates = new class_26();
    private final Map<class_1923, List<class_1297>> unloadedEntities = new HashMap<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_4153 method_19494() {
        return pointsOfInterest;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    /** Stand-in for ServerWorld.setTimeOfDay. */
    public void method_29199(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    @Override
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return !server.method_3785(this, pos, player) && super.method_8505(player, pos);
    }

    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (!super.method_8652(pos, state, flags)) {
            return false;
        }
        method_66016(pos, old, state);
        return true;
    }

    /** Keeps the point-of-interest storage in step with a block change. */
    public void method_66016(class_2338 pos, class_2680 oldState, class_2680 newState) {
        Optional<class_4158> oldType = class_7477.method_43989(oldState).map(class_6880::comp_349);
        Optional<class_6880<class_4158>> newType = class_7477.method_43989(newState);
        if (oldType.equals(newType.map(class_6880::comp_349))) {
            return;
        }
        pointsOfInterest.remove(pos);
        newType.ifPresent(type -> pointsOfInterest.add(pos.method_10062(), type));
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        if (!super.method_8649(entity)) {
            return false;
        }
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    @Override
    void removeEntity(class_1297 entity) {
        super.removeEntity(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Loading fires CHUNK_LOAD and brings back the chunk's entities; unloading stores them away. */
    @Override
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        if (method_8393(chunkX, chunkZ) == loaded) {
            return;
        }
        class_1923 chunk = new class_1923(chunkX, chunkZ);
        if (loaded) {
            super.setChunkLoaded(chunkX, chunkZ, true);
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, method_8497(chunkX, chunkZ));
            for (class_1297 entity : unloadedEntities.getOrDefault(chunk, List.of())) {
                entity.removalReason = null;
                method_8649(entity);
            }
            unloadedEntities.remove(chunk);
        } else {
            List<class_1297> stored = new ArrayList<>();
            for (class_1297 entity : List.copyOf(entities.values())) {
                if (!(entity instanceof class_1657) && entity.method_31477() >> 4 == chunkX
                        && entity.method_31479() >> 4 == chunkZ) {
                    entity.method_5650(class_1297.class_5529.field_27000);
                    stored.add(entity);
                }
            }
            unloadedEntities.put(chunk, stored);
            super.setChunkLoaded(chunkX, chunkZ, false);
        }
    }

    /** Stand-in only: the entities kept with unloaded chunks, for the host's saving. */
    public List<class_1297> unloadedEntities() {
        return unloadedEntities.values().stream().flatMap(List::stream).toList();
    }

    /** Stand-in only: keeps an entity read from the save with its chunk, which is not loaded, until it loads. */
    public void keepUnloaded(class_1297 entity) {
        unloadedEntities.computeIfAbsent(new class_1923(entity.method_31477() >> 4, entity.method_31479() >> 4),
                chunk -> new ArrayList<>()).add(entity);
    }

    /**
     * Stand-in only: one game tick of this world — advances time, then ticks every entity in a loaded chunk
     * (players always).
     */
    public void tick() {
        advanceTime(1);
        for (class_1297 entity : List.copyOf(entities.values())) {
            if (!entity.method_31481() && (entity instanceof class_1657
                    || method_8393(entity.method_31477() >> 4, entity.method_31479() >> 4))) {
                entity.method_5773();
            }
        }
    }
}
