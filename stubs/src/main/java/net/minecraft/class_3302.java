// Stand-in for Minecraft's ResourceReloader (class_3302); not Mojang's code.
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface class_3302 {
    CompletableFuture<Void> method_25931(class_4045 synchronizer, class_3300 manager, class_3695 prepareProfiler,
            class_3695 applyProfiler, Executor prepareExecutor, Executor applyExecutor);

    default String method_22322() {
        return getClass().getSimpleName();
    }

    /** The barrier between every reloader's prepare and apply steps. */
    interface class_4045 {
        <T> CompletableFuture<T> method_18352(T preparedObject);
    }
}
