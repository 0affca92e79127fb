/** Stand-in for Minecraft's BarrelBlockEntity (intermediary class_3719): 27 slots. */
package net.minecraft;

public class class_3719 extends class_2621 {
    public class_3719(class_2338 pos, class_2680 state) {
        super(class_2591.field_16411, pos, state, 27);
    }
}
