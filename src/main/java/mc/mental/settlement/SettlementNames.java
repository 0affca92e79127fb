package mc.mental.settlement;

import java.util.function.Predicate;

/**
 * Default names for instantly-founded settlements: "<player>'s Settlement", with
 * a deterministic counter ("... 2") on collision. Pure; availability is injected.
 */
public final class SettlementNames {
    private SettlementNames() {
    }

    public static String defaultName(String playerName, Predicate<String> isTaken) {
        String base = playerName + "'s Settlement";
        // The loop ends only when the predicate reports a name as free. The first candidate has no
        // suffix, and later ones use " 2", " 3", and so on.
        for (int n = 1; ; n++) {
            String suffix = n == 1 ? "" : " " + n;
            // Truncate the base so the name with its suffix stays within 32 characters.
            String candidate = base.length() + suffix.length() > Settlement.MAX_NAME_LENGTH
                    ? base.substring(0, Settlement.MAX_NAME_LENGTH - suffix.length()).strip() + suffix
                    : base + suffix;
            if (!isTaken.test(candidate)) {
                return candidate;
            }
        }
    }
}
