/** Stand-in for Fabric Loader's FabricLoader: only the game and config directories. */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("run").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** {@code <game dir>/config}. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Stand-in only: lets the host or a test choose the game directory. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
