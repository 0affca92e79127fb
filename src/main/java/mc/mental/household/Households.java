package mc.mental.household;

import mc.mental.debug.ModLog;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Keeps settlement households aligned with housing and bed capacity.
 *
 * <p>Once a second of game time, a server-tick sweep asks {@link SettlementManager} to re-plan
 * pending households.</p>
 */
public final class Households {

	private static final int INTERVAL_TICKS = 20;

	private Households() {

	}

	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			long time = server.method_30002().method_8510();
			// The sweep runs only on ticks whose game time is a multiple of 20. The same time is
			// handed to the re-plan below.
			if (time % INTERVAL_TICKS != 0) {
				return;
			}
			// The returned count drives only the debug line below.
			int changed = SettlementManager.get(server).rebalancePendingHouseholds(time);
			if (changed > 0) {
				ModLog.SETTLEMENT.debug("Re-planned households of {} settlement(s)", changed);
			}
		});
	}
}
