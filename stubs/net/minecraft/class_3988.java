/** Stand-in for Minecraft's MerchantEntity (intermediary class_3988): trades, an 8-slot inventory, a customer. */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class class_3988 extends class_1296 {
    private final class_1277 inventory = new class_1277(8);
    private final class_1916 offers = new class_1916();
    private @Nullable class_1657 customer;

    protected class_3988(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1277 method_35199() {
        return inventory;
    }

    /**
     * Returns the list as built, which stays empty unless something adds to it. The game's
     * merchant fills its trades when this is first called.
     */
    public class_1916 method_8264() {
        return offers;
    }

    public @Nullable class_1657 method_8257() {
        return customer;
    }

    public void method_8259(@Nullable class_1657 customer) {
        this.customer = customer;
    }
}
