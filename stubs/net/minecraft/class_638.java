/** Stand-in for Minecraft's ClientWorld (intermediary class_638). */
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import org.jetbrains.annotations.Nullable;

/**
 * The client's copy of a world: a plain world flagged as client side. Made over a server world, it reads that
 * world's blocks, chunks, entities and clock (the stand-in for the game's synchronised copy).
 */
public class class_638 extends class_1937 {
    private final @Nullable class_1937 source;

    public class_638(class_5321<class_1937> key) {
        super(key, true);
        this.source = null;
    }

    /** Stand-in only: the client's view of the given (server) world. */
    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
    }

    /**
     * Block lookups read the server world directly, so changes show at once; the game's client
     * world changes only when the server's update packets arrive.
     */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        return source != null ? source.method_8320(pos) : super.method_8320(pos);
    }

    @Override
    public @Nullable class_2586 method_8321(class_2338 pos) {
        return source != null ? source.method_8321(pos) : super.method_8321(pos);
    }

    @Override
    public boolean method_8311(class_2338 pos) {
        return source != null ? source.method_8311(pos) : super.method_8311(pos);
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return source != null ? source.method_8624(type, x, z) : super.method_8624(type, x, z);
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return source != null ? source.method_8393(chunkX, chunkZ) : super.method_8393(chunkX, chunkZ);
    }

    @Override
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return source != null ? source.method_8497(chunkX, chunkZ) : super.method_8497(chunkX, chunkZ);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        return source != null ? source.method_8390(type, box, predicate) : super.method_8390(type, box, predicate);
    }

    @Override
    public @Nullable class_1297 method_66347(UUID uuid) {
        return source != null ? source.method_66347(uuid) : super.method_66347(uuid);
    }

    @Override
    public long method_8510() {
        return source != null ? source.method_8510() : super.method_8510();
    }

    @Override
    public long method_8532() {
        return source != null ? source.method_8532() : super.method_8532();
    }
}
