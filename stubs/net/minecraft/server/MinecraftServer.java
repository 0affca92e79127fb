/** Stand-in for Minecraft's MinecraftServer (unmapped in intermediary). */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import org.jetbrains.annotations.Nullable;

/**
 * A server with one world, the overworld, saved under {@code <runDirectory>/world}. The host ticks it
 * ({@link #tick}) and fires the Fabric server events around that.
 */
public class MinecraftServer {
    private final Path runDirectory;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_3312 userCache = new class_3312();
    private final class_3283 dataPackManager;
    private int ticks;

    public MinecraftServer(Path runDirectory) {
        this.runDirectory = runDirectory;
        this.worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        this.dataPackManager = new class_3283(method_27050(class_5218.field_24186));
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    public @Nullable class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public int method_3780() {
        return ticks;
    }

    public @Nullable class_3312 method_3793() {
        return userCache;
    }

    public class_3283 method_3836() {
        return dataPackManager;
    }

    /**
     * Enables exactly the given data packs, then runs every registered server-data reload listener over them, one
     * after the other, on the calling thread.
     */
    public CompletableFuture<Void> method_29439(Collection<String> enabledPacks) {
        dataPackManager.enable(enabledPacks);
        class_3300 resources = new class_3300.Roots(dataPackManager.enabledRoots());
        CompletableFuture<Void> done = CompletableFuture.completedFuture(null);
        for (IdentifiableResourceReloadListener listener : ResourceManagerHelper.get(class_3264.field_14190).listeners()) {
            done = done.thenCompose(ignored -> listener.method_25931(class_3302.class_4045.IMMEDIATE, resources,
                    Runnable::run, Runnable::run));
        }
        return done;
    }

    public Path method_27050(class_5218 savePath) {
        return runDirectory.resolve("world").resolve(savePath.relativePath());
    }

    /** There is no spawn protection. */
    public boolean method_3785(class_3218 world, class_2338 pos, class_1657 player) {
        return false;
    }

    /** Stand-in only: one server tick — counts it and ticks every world. */
    public void tick() {
        ticks++;
        for (class_3218 world : worlds.values()) {
            world.tick();
        }
    }
}
