/** Stand-in for Minecraft's Text (intermediary class_2561). */
package net.minecraft;

import com.mojang.brigadier.Message;
import org.jetbrains.annotations.Nullable;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, null, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, null, args.clone());
    }

    static class_5250 method_48321(String key, @Nullable String fallback) {
        return new class_5250(null, key, fallback, new Object[0]);
    }

    /** The plain text, translations resolved through {@link class_2477}. */
    @Override
    String getString();

    class_5250 method_27661();

    /** The text laid out for drawing (no styles in the stand-in). */
    default class_5481 method_30937() {
        return this::getString;
    }
}
