package mc.mental.item;

import mc.mental.building.BuildingSurveyor;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Measures out a building for the town hall to accept.
 *
 * <p>Using the rod while sneaking clears the player's current selection in
 * {@link BuildingSurveyor}; using it without sneaking does nothing.</p>
 */
public class SurveyorsRodItem extends class_1792 {

	public SurveyorsRodItem(class_1792.class_1793 properties) {
		super(properties);
	}

	@Override
	public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		if (!player.method_5715()) {
			return class_1269.field_5811; // pass: only sneak-use does anything
		}

		if (player instanceof class_3222 serverPlayer) {
			// Only the server clears the selection; success on both sides plays the hand swing.
			BuildingSurveyor.clearSelection(serverPlayer);
		}
		// Sneak-use reports success on both sides, including the client, where nothing is cleared.
		return class_1269.field_5812;
	}
}
