/** Stand-in for Fabric Loader's FabricLoaderImpl: the mod's fabric.mod.json, its mixin configs and entry points. */
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoaderImpl {
    private static JsonObject metadata;

    private FabricLoaderImpl() {
    }

    /** fabric.mod.json from the class path. */
    public static synchronized JsonObject metadata() {
        if (metadata == null) {
            // Only the first fabric.mod.json the class loader finds is read and cached, so this
            // knows one mod, unlike Fabric Loader, which gathers the metadata of every mod it
            // loads.
            try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                if (in == null) {
                    throw new IllegalStateException("fabric.mod.json is not on the class path");
                }
                metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return metadata;
    }

    /** Every mixin config the mod names, client ones included (client and server share one process). */
    public static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        if (metadata().has("mixins")) {
            for (JsonElement entry : metadata().getAsJsonArray("mixins")) {
                configs.add(entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return configs;
    }

    /**
     * Creates the entry points listed under {@code key} ("main" or "client") through the thread's context class loader
     * and calls onInitialize() / onInitializeClient().
     */
    public static void invokeEntrypoints(String key) {
        JsonObject entrypoints = metadata().getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(key)) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            String className = entry.isJsonObject()
                    ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            Object instance;
            try {
                // Each value is taken as a class name made through its no-argument constructor;
                // Fabric Loader's default language adapter also accepts Class::field and
                // Class::method references, which fail here as unknown classes.
                instance = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entry point " + className, e);
            }
            switch (key) {
                case "main" -> ((ModInitializer) instance).onInitialize();
                case "client" -> ((ClientModInitializer) instance).onInitializeClient();
                default -> throw new IllegalArgumentException("Unknown entry point kind " + key);
            }
        }
    }
}
