/** Stand-in for Fabric API's FabricItemGroupEntries: a creative tab's entries (tabs are not shown, so dropped). */
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1935;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    /**
     * Ignores the item; Fabric's class adds it to the tab.
     */
    @Override
    public void method_45421(class_1935 item) {
    }
}
