/** Stand-in for Minecraft's WorldChunk (intermediary class_2818): a view of one chunk of a world. */
package net.minecraft;

import java.util.Map;

public class class_2818 extends class_2791 {
    private final class_1937 world;

    class_2818(class_1937 world, class_1923 pos) {
        super(pos);
        this.world = world;
    }

    public Map<class_2338, class_2586> method_12214() {
        return world.blockEntitiesIn(pos);
    }
}
