/** Stand-in for Minecraft's JsonDataLoader (intermediary class_4309). */
package net.minecraft;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses every JSON file of one data folder with a codec. A file that cannot be read or parsed is logged and
 * skipped.
 */
public abstract class class_4309<T> extends class_4080<Map<class_2960, T>> {
    private static final Logger LOGGER = LoggerFactory.getLogger("JsonDataLoader");
    private final Codec<T> codec;
    private final class_7654 finder;

    protected class_4309(Codec<T> codec, class_7654 finder) {
        this.codec = codec;
        this.finder = finder;
    }

    @Override
    protected Map<class_2960, T> method_18789(class_3300 manager, class_3695 profiler) {
        Map<class_2960, T> loaded = new HashMap<>();
        finder.findResources(manager).forEach((file, path) -> {
            class_2960 id = finder.toResourceId(file);
            try (Reader reader = Files.newBufferedReader(path)) {
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
                result.error().ifPresent(error ->
                        LOGGER.error("Couldn't parse data file '{}' from '{}': {}", id, file, error.message()));
                // A repeated id overwrites the earlier value here, whereas the game's loader
                // throws on a duplicate id.
                result.result().ifPresent(value -> loaded.put(id, value));
            } catch (Exception e) {
                LOGGER.error("Couldn't read data file '{}' from '{}'", id, file, e);
            }
        });
        return loaded;
    }
}
