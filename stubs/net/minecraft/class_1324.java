/** Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324). */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** An entity's value of one attribute: a base value and modifiers by id. */
public class class_1324 {
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    class_1324(double baseValue) {
        this.baseValue = baseValue;
    }

    public void method_6192(double baseValue) {
        this.baseValue = baseValue;
    }

    public @Nullable class_1322 method_6199(class_2960 id) {
        return modifiers.get(id);
    }

    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    /** Adds a modifier; one with the same id must not be present. */
    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.comp_2447());
        }
    }

    /** The base plus ADD_VALUE, plus base times ADD_MULTIPLIED_BASE, times (1 + each ADD_MULTIPLIED_TOTAL). */
    public double method_6194() {
        double added = baseValue;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6328) {
                added += modifier.comp_2449();
            }
        }
        double value = added;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6330) {
                value += added * modifier.comp_2449();
            }
        }
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.comp_2450() == class_1322.class_1323.field_6331) {
                value *= 1.0 + modifier.comp_2449();
            }
        }
        return value;
    }
}
