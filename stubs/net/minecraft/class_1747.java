/** Stand-in for Minecraft's BlockItem (intermediary class_1747). */
package net.minecraft;

/** The item of a block. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    public class_2248 method_7711() {
        return block;
    }

    /** Block items are named like their block ({@code block.<namespace>.<path>}). */
    @Override
    public class_2561 method_63680() {
        return block.method_9518();
    }
}
