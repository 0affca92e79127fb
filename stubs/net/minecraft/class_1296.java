/** Stand-in for Minecraft's PassiveEntity (intermediary class_1296): a mob that grows up. */
package net.minecraft;

public abstract class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** Negative while a baby (counting up to 0), positive while unable to breed (counting down). */
    public int method_5618() {
        return breedingAge;
    }

    public void method_5614(int age) {
        this.breedingAge = age;
    }

    @Override
    public boolean method_6109() {
        return breedingAge < 0;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_5805() && breedingAge != 0) {
            breedingAge += breedingAge < 0 ? 1 : -1;
        }
    }
}
