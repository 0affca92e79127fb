/** Stand-in for Minecraft's ResourceReloader (intermediary class_3302). */
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Reloads from a resource manager. */
public interface class_3302 {
    /** Prepares off-thread, waits at the synchronizer, then applies on {@code applyExecutor}. */
    CompletableFuture<Void> method_25931(class_4045 synchronizer, class_3300 manager, Executor prepareExecutor,
            Executor applyExecutor);

    default String method_22322() {
        return getClass().getSimpleName();
    }

    /** Stand-in for ResourceReloader.Synchronizer: the barrier between preparing and applying. */
    interface class_4045 {
        /** Passes the prepared data on at once (for hosts that reload a single listener at a time). */
        class_4045 IMMEDIATE = new class_4045() {
            @Override
            public <T> CompletableFuture<T> method_18352(T prepared) {
                return CompletableFuture.completedFuture(prepared);
            }
        };

        /** Completes with {@code prepared} once every reloader has prepared. */
        <T> CompletableFuture<T> method_18352(T prepared);
    }
}
