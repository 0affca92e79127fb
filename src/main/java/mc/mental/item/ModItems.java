package mc.mental.item;

import java.util.function.Function;

import mc.mental.VillageMaster;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * The mod's own items.
 */
public final class ModItems {

	/** The Town Hall Charter: claims land for the town hall. */
	public static final class_1792 TOWN_HALL_CHARTER = register(
			"town_hall_charter",
			TownHallCharterItem::new,
			new class_1792.class_1793()
					.method_7889(1)
					.method_7894(class_1814.field_8907)
	);

	/** A measuring rod for marking a building's corners. */
	public static final class_1792 SURVEYORS_ROD = register(
			"surveyors_rod",
			SurveyorsRodItem::new,
			new class_1792.class_1793().method_7889(1)
	);

	/**
	 * A plan for a building, ready to be placed in the world.
	 *
	 * <p>One shared item for every building type rather than one per type: the component on the
	 * stack names the blueprint.</p>
	 */
	public static final class_1792 BLUEPRINT = register(
			"blueprint",
			BlueprintItem::new,
			new class_1792.class_1793().method_7889(1)
	);

	private ModItems() {

	}

	private static class_1792 register(String name, Function<class_1792.class_1793, class_1792> factory,
									   class_1792.class_1793 properties) {
		// The properties must carry the item's registry key before the item is constructed.
		class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, VillageMaster.id(name));
		// The item is registered under the same key its properties were given, so the two cannot
		// disagree.
		return class_2378.method_39197(class_7923.field_41178, key, factory.apply(properties.method_63686(key)));
	}

	/** Forces class initialization, and therefore registration, and adds the items to a creative tab. */
	public static void init() {
		// BlueprintItem touches the component only inside its methods. Without this call nothing
		// guarantees the component is registered at startup.
		ModComponents.init();
		// The three items are added to this tab in this order.
		ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
				.register(entries -> {
					entries.method_45421(TOWN_HALL_CHARTER);
					entries.method_45421(SURVEYORS_ROD);
					entries.method_45421(BLUEPRINT);
				});
	}
}
