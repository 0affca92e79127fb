/** Stand-in for Minecraft's client entry point: starts the console game through the mixin-applying loader. */
package net.minecraft.client.main;

import net.fabricmc.loader.impl.launch.StandInLauncher;

public final class Main {
    private Main() {
    }

    /** Arguments: the game folder (default {@code run/}). */
    public static void main(String[] args) throws Throwable {
        StandInLauncher.launch("net.minecraft.host.Console", args);
    }
}
