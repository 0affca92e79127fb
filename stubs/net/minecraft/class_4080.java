/** Stand-in for Minecraft's SinglePreparationResourceReloader (intermediary class_4080). */
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class class_4080<T> implements class_3302 {
    @Override
    public final CompletableFuture<Void> method_25931(class_3302.class_4045 synchronizer, class_3300 manager,
            Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture.supplyAsync(() -> method_18789(manager, class_3695.NONE), prepareExecutor)
                .thenCompose(synchronizer::method_18352)
                .thenAcceptAsync(prepared -> method_18788(prepared, manager, class_3695.NONE), applyExecutor);
    }

    /** Reads the resources; runs on the prepare executor. */
    protected abstract T method_18789(class_3300 manager, class_3695 profiler);

    /** Takes the prepared data into use; runs on the apply executor. */
    protected abstract void method_18788(T prepared, class_3300 manager, class_3695 profiler);
}
