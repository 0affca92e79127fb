/** Stand-in for Fabric Loader's Knot launcher: boots Mixin and starts the game through its class loader. */
package net.fabricmc.loader.impl.launch;

import java.lang.reflect.Method;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class StandInLauncher {
    private static GameClassLoader loader;

    private StandInLauncher() {
    }

    /** The class loader that applies the mod's mixins; set up on first use. */
    public static synchronized ClassLoader gameClassLoader() {
        if (loader == null) {
            loader = new GameClassLoader(StandInLauncher.class.getClassLoader());
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            FabricLoaderImpl.mixinConfigs().forEach(Mixins::addConfiguration);
            try {
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot move the Mixin environment to its DEFAULT phase", e);
            }
        }
        return loader;
    }

    /** Loads {@code className} through the game class loader and runs its {@code main(String[])}. */
    public static void launch(String className, String[] args) throws Throwable {
        ClassLoader game = gameClassLoader();
        Thread.currentThread().setContextClassLoader(game);
        Method main = Class.forName(className, true, game).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
