/*
 * Client-only mixin on class_863 that declares no fields, methods or injections.
 */
package mc.mental.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_863;

import org.spongepowered.asm.mixin.Mixin;

@Environment(EnvType.CLIENT)
@Mixin(class_863.class)
abstract class DebugRendererMixin {
}
