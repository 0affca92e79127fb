package mc.mental.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the background size of a vanilla {@link class_465} container screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface ContainerScreenAccessor {
	/**
	 * Getter names carry the villageMaster$ prefix; the strings must match the target class's
	 * fields or the accessor fails to apply.
	 */
	@Accessor("field_2792")
	int villageMaster$imageWidth();

	@Accessor("field_2779")
	int villageMaster$imageHeight();
}
