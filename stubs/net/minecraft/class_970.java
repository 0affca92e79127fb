/** Stand-in for Minecraft's ArmorFeatureRenderer (intermediary class_970). */
package net.minecraft;

public final class class_970 {
    private class_970() {
    }

    /** hasModel: the stack is equippable in {@code slot} and names an equipment asset to draw. */
    public static boolean method_64081(class_1799 stack, class_1304 slot) {
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        return equippable != null && equippable.comp_3174() == slot && equippable.comp_3176().isPresent();
    }
}
