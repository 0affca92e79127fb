/** Stand-in for Minecraft's PathNodeMaker (intermediary class_8). */
package net.minecraft;

public abstract class class_8 {
    protected class_1308 field_33;
    protected class_9316 field_49416;

    protected class_8() {
    }

    /** Stand-in for PathNodeMaker.init: the context and mob the next nodes are made for. */
    public void init(class_9316 context, class_1308 entity) {
        this.field_49416 = context;
        this.field_33 = entity;
    }
}
