/** Stand-in for Minecraft's EquipmentModel (intermediary class_10186). */
package net.minecraft;

/** Only the layer types are used. */
public final class class_10186 {
    private class_10186() {
    }

    /** Stand-in for EquipmentModel.LayerType. */
    public enum class_10190 implements class_3542 {
        /** HUMANOID */
        field_54125("humanoid"),
        /** HUMANOID_LEGGINGS */
        field_54126("humanoid_leggings");

        private final String name;

        class_10190(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }
}
