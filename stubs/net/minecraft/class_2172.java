/** Stand-in for Minecraft's CommandSource (intermediary class_2172). */
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface class_2172 {
    /** Suggests the candidates that start with what was typed, or have a word (after _ : / or .) that does. */
    static CompletableFuture<Suggestions> method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> matches(typed, candidate.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static boolean matches(String typed, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            if ((i == 0 || "_:/.".indexOf(candidate.charAt(i - 1)) >= 0) && candidate.startsWith(typed, i)) {
                return true;
            }
        }
        return false;
    }
}
