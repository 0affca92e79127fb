package mc.mental.population;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure composition of the approval factors. Each {@link Factor} is a named, signed contribution that the
 * panel lists exactly as the result moved, over a neutral baseline of {@code 50} so the settlement can swing
 * either way from how it is actually run rather than starting at 100 and only sliding down.
 *
 * <p>Factor names are translation keys the client resolves, so the UI never shows raw icon ids.
 */
public final class Approval {
    /** Neutral starting point: a settlement with no problems and no wins sits in the middle of the scale. */
    public static final int BASE = 50;

    /** Most goodwill can lift approval, so a quest streak invites arrivals without guaranteeing them. */
    public static final int MAX_GOODWILL_APPROVAL = 6;

    private Approval() {}

    /** Everything the score depends on, gathered by the caller so this stays a pure function. */
    public record Inputs(
            int residents,
            int homeless,
            int households,
            int overcrowded,
            int hungry,
            int starving,
            int foodDays,
            boolean marketWithFood,
            int adults,
            int employedAdults,
            int questGoodwill) {
        /** Convenience form for tests and callers that have no goodwill. */
        public Inputs(
                int residents,
                int homeless,
                int households,
                int overcrowded,
                int hungry,
                int starving,
                int foodDays,
                boolean marketWithFood,
                int adults,
                int employedAdults) {
            this(
                    residents,
                    homeless,
                    households,
                    overcrowded,
                    hungry,
                    starving,
                    foodDays,
                    marketWithFood,
                    adults,
                    employedAdults,
                    0);
        }
    }

    /** One contribution to the score; {@code value} is negative for a problem, positive for something solved. */
    public record Factor(String key, int value) {
        public String translationKey() {
            // The key is appended as given, so factor names must match the client's translation
            // entries.
            return "approval.village-master.factor." + key;
        }
    }

    /** The clamped total plus the factors that produced it, for the UI to show its working. */
    public record Result(int approval, List<Factor> factors) {}

    public static Result compute(Inputs in) {
        List<Factor> factors = new ArrayList<>();

        if (in.residents() > 0) {
            if (in.homeless() == 0) {
                factors.add(new Factor("housed", 10));
            } else {
                // Penalty scales with the homeless share and is at least 1, e.g. 3 homeless of 12
                // residents gives round(20*3/12) = -5.
                factors.add(new Factor("homeless", -Math.max(1, Math.round(20f * in.homeless() / in.residents()))));
            }
            if (in.overcrowded() > 0) {
                // Each overcrowded household costs 5, capped at 10, so two or more all cost the
                // same.
                factors.add(new Factor("overcrowded", -Math.min(10, 5 * in.overcrowded())));
            }
        }

        if (in.households() > 0) {
            if (in.starving() > 0) {
                // At least -10 even for one starving household, e.g. 1 of 10 gives round(4) = 4,
                // raised to 10.
                factors.add(new Factor("starving", -Math.max(10, Math.round(40f * in.starving() / in.households()))));
            }
            if (in.hungry() > 0) {
                // Hungry and starving are counted separately and both can apply; the floor here is
                // 3.
                factors.add(new Factor("hungry", -Math.max(3, Math.round(15f * in.hungry() / in.households()))));
            }
            // The fed bonus needs no hungry and no starving household at all.
            if (in.starving() == 0 && in.hungry() == 0) {
                factors.add(new Factor("fed", 10));
            }
        }

        // An unknown stock arrives as -1, which matches neither branch, so it adds no food factor.
        if (in.foodDays() >= 5) {
            factors.add(new Factor("food_security", 5));
        } else if (in.foodDays() == 0 && in.residents() > 0) {
            factors.add(new Factor("no_food_reserve", -5));
        }

        if (in.marketWithFood()) {
            factors.add(new Factor("market", 5));
        }

        if (in.adults() > 0) {
            // Float division so exactly half employed counts, e.g. 3 of 6 gives 0.5.
            float employed = (float) in.employedAdults() / in.adults();
            if (employed >= 0.5f) {
                factors.add(new Factor("employment", 5));
            }
        }

        if (in.questGoodwill() > 0) {
            // Integer division: goodwill 9 gives 3, and 18 or more reaches the cap of 6; 1 or 2
            // gives a factor of 0.
            factors.add(new Factor("player_goodwill", Math.min(MAX_GOODWILL_APPROVAL, in.questGoodwill() / 3)));
        }

        // With every positive factor present the sum tops out at 50+10+10+5+5+5+6 = 91, so the
        // clamp only ever bites at the low end or against large penalties.
        int total = BASE + factors.stream().mapToInt(Factor::value).sum();
        // The factor list is copied so the result does not change if this list is reused.
        return new Result(Math.clamp(total, 0, 100), List.copyOf(factors));
    }
}
