/** Stand-in for Minecraft's MerchantScreenHandler (intermediary class_1728). */
package net.minecraft;

public class class_1728 extends class_1703 {
    private final class_3988 merchant;

    public class_1728(int syncId, class_3988 merchant) {
        super(syncId);
        this.merchant = merchant;
    }

    /** onClosed: the trade ends, so the merchant has no customer. */
    @Override
    public void method_7595(class_1657 player) {
        merchant.method_8259(null);
    }
}
