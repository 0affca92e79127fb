/** Stand-in for Minecraft's EntityRendererFactory (intermediary class_5617). */
package net.minecraft;

/** Only its context is used. */
public interface class_5617 {
    /** Stand-in for EntityRendererFactory.Context: what renderers are built from. */
    final class class_5618 {
        private final class_5599 models;
        private final class_10197 equipmentRenderer;

        public class_5618(class_5599 models, class_10197 equipmentRenderer) {
            this.models = models;
            this.equipmentRenderer = equipmentRenderer;
        }

        /** getEntityModels */
        public class_5599 method_32170() {
            return models;
        }

        /** getEquipmentRenderer */
        public class_10197 method_64072() {
            return equipmentRenderer;
        }
    }
}
