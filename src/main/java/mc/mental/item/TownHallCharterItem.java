package mc.mental.item;

import mc.mental.network.CharterNetworking;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * The player-facing item for claiming land for a town hall.
 *
 * <p>Using it hands off to the placement flow in {@link CharterNetworking} rather than acting on
 * its own.</p>
 */
public class TownHallCharterItem extends class_1792 {

	public TownHallCharterItem(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		// Only the server starts placement, and the stack is not consumed here.
		if (player instanceof class_3222 serverPlayer) {
			CharterNetworking.startPlacement(serverPlayer, hand);
		}
		// Successful on the client too, or the hand-swing animation never fires.
		return class_1269.field_5812;
	}
}
