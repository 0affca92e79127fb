/** Stand-in for Minecraft's MerchantScreenHandler (intermediary class_1728). */
package net.minecraft;

public class class_1728 extends class_1703 {
    public class_1728(int syncId) {
        super(syncId);
    }
}
