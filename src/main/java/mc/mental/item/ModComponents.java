package mc.mental.item;

import com.mojang.serialization.Codec;

import mc.mental.VillageMaster;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * Data components carried by this mod's items.
 */
public final class ModComponents {

	/**
	 * Which blueprint a {@link BlueprintItem} stack is bound to.
	 *
	 * <p>Persistent (codec + stream codec), so a binding is saved with the stack and synced to
	 * clients.</p>
	 */
	public static final class_9331<class_2960> BLUEPRINT = class_2378.method_10230(
			class_7923.field_49658,
			VillageMaster.id("blueprint"),
			class_9331.<class_2960>method_57873()
					.method_57881(Codec.STRING.xmap(class_2960::method_60654, class_2960::toString))
					.method_57882(class_9135.field_48554.method_56432(class_2960::method_60654, class_2960::toString))
					.method_57880()
	);

	/**
	 * Not instantiable. BLUEPRINT registers when this class initializes, which init() triggers;
	 * ModItems.init() calls it.
	 */
	private ModComponents() {

	}

	/** Forces class initialization, and therefore registration. */
	static void init() {

	}
}
