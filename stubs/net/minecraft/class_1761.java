/** Stand-in for Minecraft's ItemGroup (intermediary class_1761). */
package net.minecraft;

/** A creative tab; only its key is used. */
public final class class_1761 {
    private class_1761() {
    }

    /** Stand-in for ItemGroup.Entries: collects a tab's items. */
    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
