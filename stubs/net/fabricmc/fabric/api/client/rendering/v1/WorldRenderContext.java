/** Stand-in for Fabric API's WorldRenderContext: what the host hands to world render events. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import org.jetbrains.annotations.Nullable;

public record WorldRenderContext(@Nullable class_4587 matrixStack, @Nullable class_4597 consumers) {
}
