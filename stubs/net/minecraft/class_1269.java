/** Stand-in for Minecraft's ActionResult (intermediary class_1269). */
package net.minecraft;

public interface class_1269 {
    class_9859 field_5811 = new class_9859();
    class_9860 field_5812 = new class_9860();

    /** Stand-in for ActionResult.Pass: not handled, let others act. */
    final class class_9859 implements class_1269 {
        private class_9859() {
        }
    }

    /** Stand-in for ActionResult.Success: handled. */
    final class class_9860 implements class_1269 {
        private class_9860() {
        }
    }
}
