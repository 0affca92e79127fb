/** Stand-in for Minecraft's VillagerResemblingModel (intermediary class_620). */
package net.minecraft;

public class class_620 extends class_583<class_10080> {
    public class_620(class_630 root) {
        super(root, texture -> new class_1921("entity_cutout_no_cull", texture));
    }
}
