package mc.mental.job;

import java.util.UUID;

import mc.mental.market.Shopping;

/**
 * Tells whether a villager is in the middle of carrying something somewhere:
 * a purchase on its way, or a job's errand with an active phase.
 */
public final class Carriers {
    private Carriers() {
    }

    /** Is a purchase mid-delivery, or a haul mid-trip? */
    public static boolean isCarrying(UUID villager) {
        // True if either a purchase or a job errand is in progress.
        return Shopping.isShopping(villager) || Workers.hasActivePhase(villager);
    }
}
