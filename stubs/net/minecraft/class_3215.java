/** Stand-in for Minecraft's ServerChunkManager (intermediary class_3215). */
package net.minecraft;

public class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    public boolean method_12123(int chunkX, int chunkZ) {
        return world.method_8393(chunkX, chunkZ);
    }
}
