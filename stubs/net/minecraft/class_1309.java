/** Stand-in for Minecraft's LivingEntity (intermediary class_1309). */
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import org.jetbrains.annotations.Nullable;

/** Health, equipment, attributes and a brain. Dying fires Fabric's AFTER_DEATH and removes the entity. */
public abstract class class_1309 extends class_1297 {
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private final Map<class_1320, class_1324> attributes = new HashMap<>();
    private final class_4095<?> brain = new class_4095<>();
    private float health;
    private @Nullable class_2338 sleepingPosition;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        setBaseAttribute(class_5134.field_23716, class_5134.field_23716.comp_349().method_26829());
        setBaseAttribute(class_5134.field_23719, class_5134.field_23719.comp_349().method_26829());
        setBaseAttribute(class_5134.field_23724, class_5134.field_23724.comp_349().method_26829());
        this.health = method_6063();
    }

    /** Gives this entity the attribute (if it lacks it) with the given base value. */
    protected final void setBaseAttribute(class_6880<class_1320> attribute, double base) {
        attributes.computeIfAbsent(attribute.comp_349(), a -> new class_1324(base)).method_6192(base);
    }

    public @Nullable class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.get(attribute.comp_349());
    }

    public class_4095<?> method_18868() {
        return brain;
    }

    // ---- health ----

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.clamp(health, 0.0f, method_6063());
    }

    public float method_6063() {
        return (float) method_5996(class_5134.field_23716).method_6194();
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0f;
    }

    /**
     * Takes the damage less armour (vanilla's formula without toughness), remembers who hurt it, and dies at
     * zero health.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805() || amount <= 0.0f) {
            return false;
        }
        class_1324 armorAttribute = method_5996(class_5134.field_23724);
        float armor = armorAttribute == null ? 0.0f : (float) armorAttribute.method_6194();
        float reduction = Math.clamp(armor - amount / 2.0f, armor * 0.2f, 20.0f);
        health = Math.max(0.0f, health - amount * (1.0f - reduction / 25.0f));
        class_4095<?> memories = method_18868();
        memories.method_18878(class_4140.field_18451, source);
        if (source.method_5529() instanceof class_1309 attacker) {
            memories.method_18878(class_4140.field_18452, attacker);
        }
        if (health <= 0.0f) {
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
            method_5650(class_5529.field_26998);
        }
        return true;
    }

    /** Pushed straight away from (x, z) by {@code strength} blocks (no velocity is simulated). */
    public void method_6005(double strength, double x, double z) {
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0.0 || length < 1.0e-5) {
            return;
        }
        method_5814(method_23317() - x / length * strength, method_23318(), method_23321() - z / length * strength);
    }

    // ---- equipment ----

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1799 method_6047() {
        return method_5998(class_1268.field_5808);
    }

    public class_1799 method_6079() {
        return method_5998(class_1268.field_5810);
    }

    /** The swing is an animation only. */
    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
    }

    // ---- state ----

    public boolean method_6113() {
        return sleepingPosition != null;
    }

    /** Stand-in only: lies down in the bed at {@code pos}. */
    public void sleep(class_2338 pos) {
        sleepingPosition = pos.method_10062();
    }

    /** Stand-in only: gets up. */
    public void wakeUp() {
        sleepingPosition = null;
    }

    public boolean method_6109() {
        return false;
    }
}
