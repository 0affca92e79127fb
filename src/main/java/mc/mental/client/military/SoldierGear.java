package mc.mental.client.military;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1799;

/**
 * What a soldier wears — one stack per slot — readable for a render.
 */
@Environment(EnvType.CLIENT)
public interface SoldierGear {
    /** The stack worn in {@code slot}; empty when none. */
    class_1799 villageMaster$gear(class_1304 slot);

    /** Sets the stack worn in {@code slot}. */
    void villageMaster$setGear(class_1304 slot, class_1799 stack);

    /** Whether anything at all is worn. */
    boolean villageMaster$hasGear();
}
