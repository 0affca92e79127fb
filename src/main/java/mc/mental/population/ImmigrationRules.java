package mc.mental.population;

import java.util.Locale;
import java.util.Optional;

/**
 * The pure gate for immigration, separate from {@link net.minecraft.class_1646} spawning so the rules a player relies on are
 * testable: a village that is not attractive or not fed must not grow. Every blocker has a short readable key the
 * settlement panel shows instead of leaving the player to wonder why nobody is coming.
 */
public final class ImmigrationRules {
    private ImmigrationRules() {}

    /** Why the next arrival is being held, in the order the gate checks them. */
    public enum Blocker {
        DISABLED,
        NOT_ESTABLISHED,
        NO_FREE_BEDS,
        STARVING,
        LOW_APPROVAL,
        NOT_ENOUGH_FOOD,
        WAITING;

        /**
         * Locale.ROOT keeps the lowercased key fixed whatever the server locale, e.g. NO_FREE_BEDS
         * becomes "...immigration.no_free_beds".
         */
        public String translationKey() {
            return "population.village-master.immigration." + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Everything the gate reads; {@code foodDaysWithGuest} already counts the food for one more body. */
    public record Inputs(
            boolean enabled,
            boolean established,
            int freeBeds,
            int starvingHouseholds,
            int approval,
            int foodDaysWithGuest,
            long ticksSinceLast,
            int minApproval,
            int minFoodDays,
            long intervalTicks) {}

    /**
     * @param ignoreTimer skips only the waiting interval; housing, feeding and approval are checked regardless
     */
    public static Optional<Blocker> check(Inputs in, boolean ignoreTimer) {
        // The first failing check wins, so the panel shows only the earliest blocker; keep these
        // checks in the same order as the enum.
        if (!in.enabled()) {
            return Optional.of(Blocker.DISABLED);
        }
        if (!in.established()) {
            return Optional.of(Blocker.NOT_ESTABLISHED);
        }
        if (in.freeBeds() <= 0) {
            return Optional.of(Blocker.NO_FREE_BEDS);
        }
        if (in.starvingHouseholds() > 0) {
            return Optional.of(Blocker.STARVING);
        }
        // Approval equal to the minimum passes.
        if (in.approval() < in.minApproval()) {
            return Optional.of(Blocker.LOW_APPROVAL);
        }
        // An unknown stock arrives as -1 and so fails any minimum of zero or more.
        if (in.foodDaysWithGuest() < in.minFoodDays()) {
            return Optional.of(Blocker.NOT_ENOUGH_FOOD);
        }
        // The timer is checked last so WAITING is shown only when nothing else holds the arrival
        // back.
        if (!ignoreTimer && in.ticksSinceLast() < in.intervalTicks()) {
            return Optional.of(Blocker.WAITING);
        }
        return Optional.empty();
    }
}
