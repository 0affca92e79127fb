package mc.mental.item;

import java.util.Optional;
import java.util.function.Consumer;

import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.network.BlueprintNetworking;
import mc.mental.network.CharterNetworking;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A plan for a building, ready to be placed in the world.
 *
 * <p>One item class serves every building type. The blueprint to use is identified by a
 * {@link ModComponents#BLUEPRINT component on the stack}.</p>
 *
 * <ul>
 *   <li><b>Sneak + use</b> opens the {@link BlueprintNetworking catalogue} for picking a
 *       building type.</li>
 *   <li><b>Using a bound blueprint</b> starts placement through
 *       {@link CharterNetworking#startPlacement}.</li>
 *   <li>Using an unbound blueprint, or one whose definition is missing, only tells the player so.</li>
 * </ul>
 *
 * <p>The item name and tooltip show the bound building, its size and its total material count.</p>
 */
public class BlueprintItem extends class_1792 {

	public BlueprintItem(class_1792.class_1793 properties) {
		super(properties);
	}

	/** The blueprint this stack is bound to, or empty for a blank plan. */
	public static Optional<class_2960> blueprintOf(class_1799 stack) {
		// A stack without the component reads as a blank plan.
		return Optional.ofNullable(stack.method_58694(ModComponents.BLUEPRINT));
	}

	public static void bind(class_1799 stack, class_2960 blueprint) {
		stack.method_57379(ModComponents.BLUEPRINT, blueprint);
	}

	public static void clear(class_1799 stack) {
		stack.method_57381(ModComponents.BLUEPRINT);
	}

	@Override
	public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);

		// Branch on the player, not the logical side: only the server does the actual work.
		if (player instanceof class_3222 serverPlayer) {
			if (player.method_5715()) {
				BlueprintNetworking.openCatalogue(serverPlayer, hand);
				return class_1269.field_5812; // successful on the client too, so both sides play the swing
			}

			Optional<class_2960> blueprint = blueprintOf(stack);
			if (blueprint.isEmpty()) {
				serverPlayer.method_7353(
						class_2561.method_43471("item.village-master.blueprint.empty").method_27692(class_124.field_1054),
						true);
				return class_1269.field_5812;
			}

			// The stack names a blueprint, but no definition is loaded for it. The id is echoed so
			// the player can see which one.
			if (BlueprintManager.get(blueprint.get()).isEmpty()) {
				serverPlayer.method_7353(
						class_2561.method_43469("item.village-master.blueprint.missing", blueprint.get().toString())
								.method_27692(class_124.field_1061),
						false);
				return class_1269.field_5812;
			}

			// Placement starts only for a bound id that has a loaded definition.
			CharterNetworking.startPlacement(serverPlayer, hand, blueprint.get());
			return class_1269.field_5812;
		}
		return class_1269.field_5812;
	}

	@Override
	public class_2561 method_7864(class_1799 stack) {
		// Falls back to the plain item name when the stack is unbound or its definition is
		// missing, matching the tooltip's empty case.
		return blueprintOf(stack)
				.flatMap(BlueprintManager::get)
				.<class_2561>map(definition -> class_2561.method_43469("item.village-master.blueprint.named",
						class_2561.method_43471(definition.nameKey())))
				.orElseGet(() -> super.method_7864(stack));
	}

	@Override
	public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display,
							 Consumer<class_2561> tooltip, class_1836 flag) {
		Optional<BlueprintDefinition> definition = blueprintOf(stack).flatMap(BlueprintManager::get);
		// An unbound stack and a stack with an unknown definition show the same tip.
		if (definition.isEmpty()) {
			tooltip.accept(class_2561.method_43471("item.village-master.blueprint.tip_empty")
					.method_27692(class_124.field_1080));
			return;
		}

		BlueprintFootprint footprint = definition.get().footprint();
		tooltip.accept(class_2561.method_43469("item.village-master.blueprint.tip_size",
				footprint.sizeX(), footprint.sizeY(), footprint.sizeZ()).method_27692(class_124.field_1080));
		// Counts are summed across all material entries: entries of 10, 5 and 2 show 17.
		int materials = definition.get().materials().stream().mapToInt(m -> m.count()).sum();
		tooltip.accept(class_2561.method_43469("item.village-master.blueprint.tip_materials", materials)
				.method_27692(class_124.field_1080));
		tooltip.accept(class_2561.method_43471("item.village-master.blueprint.tip_use")
				.method_27692(class_124.field_1063));
	}
}
