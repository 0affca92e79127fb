/** Stand-in for Fabric Loader's FabricLoaderLauncherSessionListener: tests run on the game class loader. */
package net.fabricmc.loader.impl.junit;

import net.fabricmc.loader.impl.launch.StandInLauncher;
import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class StandInLauncherSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(StandInLauncher.gameClassLoader());
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
