/** Stand-in for Minecraft's Language (intermediary class_2477). */
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The active translations: a plain map the host may fill, e.g. from a lang JSON. */
public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();

    /**
     * Starts empty; the game's instance comes filled from its bundled English lang file.
     */
    private final Map<String, String> translations = new ConcurrentHashMap<>();

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    public String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** Left-to-right text needs no reordering. */
    public class_5481 method_30934(class_5348 text) {
        return text::getString;
    }

    public void put(String key, String value) {
        translations.put(key, value);
    }

    /** Adds every entry of a flat lang JSON object ({"key": "text", ...}). */
    public void load(Reader json) {
        JsonObject object = JsonParser.parseReader(json).getAsJsonObject();
        object.entrySet().forEach(entry -> put(entry.getKey(), entry.getValue().getAsString()));
    }
}
