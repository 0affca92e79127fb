/** Stand-in for Minecraft's VillagerEntityRenderer (intermediary class_963). */
package net.minecraft;

public class class_963 extends class_9990<class_1646, class_10080, class_620> {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/villager/villager.png");

    public class_963(class_5617.class_5618 context) {
        super(context, new class_620(context.method_32170().method_32072(class_5602.VILLAGER)), 0.5f);
    }

    @Override
    public class_10080 method_55269() {
        return new class_10080();
    }

    @Override
    public class_2960 method_3885(class_10080 state) {
        return TEXTURE;
    }

    /** Declared here with the villager types, as the mod's mixin targets this exact method. */
    @Override
    public void method_62567(class_1646 villager, class_10080 state, float tickDelta) {
        super.method_62567(villager, state, tickDelta);
    }
}
