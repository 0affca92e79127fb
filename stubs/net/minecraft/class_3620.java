/** Stand-in for Minecraft's MapColor (intermediary class_3620). */
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0);
    public static final class_3620 field_15999 = new class_3620(0x7FB238);
    public static final class_3620 field_16002 = new class_3620(0xFF0000);
    public static final class_3620 field_16005 = new class_3620(0xA7A7A7);
    public static final class_3620 field_16004 = new class_3620(0x007C00);
    public static final class_3620 field_16000 = new class_3620(0x976D4D);
    public static final class_3620 field_16023 = new class_3620(0x707070);
    public static final class_3620 field_16019 = new class_3620(0x4040FF);
    public static final class_3620 field_15996 = new class_3620(0x8F7748);
    public static final class_3620 field_16010 = new class_3620(0xE5E533);

    public final int field_16011;

    /**
     * Only the RGB colour is kept. The game's map colour also carries a numeric id, and that id is
     * what map data stores.
     */
    private class_3620(int color) {
        this.field_16011 = color;
    }
}
