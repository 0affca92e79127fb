/** Stand-in for Minecraft's ZombieEntity (intermediary class_1642): a hostile mob, without hostile AI. */
package net.minecraft;

public class class_1642 extends class_1314 implements class_1569 {
    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
        setBaseAttribute(class_5134.field_23719, 0.23);
        setBaseAttribute(class_5134.field_23721, 3.0);
        setBaseAttribute(class_5134.field_23724, 2.0);
    }
}
