/** Stand-in for Minecraft's MerchantScreen (intermediary class_492). */
package net.minecraft;

/** The villager trading screen; its trade list is not simulated. Not final: a mixin adds an accessor. */
public class class_492 extends class_465<class_1728> {
    public class_492(class_1728 handler, class_2561 title) {
        super(handler, title);
        this.field_2792 = 276;
    }
}
