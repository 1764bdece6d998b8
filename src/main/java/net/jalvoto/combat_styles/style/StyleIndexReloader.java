package net.jalvoto.combat_styles.style;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;
import net.jalvoto.combat_styles.DataIntegrity;

/** Reloads style configs on resource reload, verifies the data and checks style ids for changes. */
public class StyleIndexReloader implements class_3302 {
    @Override
    public CompletableFuture<Void> method_25931(
            class_3302.class_4045 barrier,
            class_3300 manager,
            class_3695 prepareProfiler,
            class_3695 applyProfiler,
            Executor prepareExecutor,
            Executor applyExecutor) {
        // All work runs on applyExecutor, and only after the barrier's future completes. Nothing
        // is done on prepareExecutor.
        return CompletableFuture.completedFuture((Void)null)
                .thenCompose(barrier::method_18352)
                .thenRunAsync(() -> {
                    StyleConfigs.reloadAll();
                    // Verification is skipped when the reload left no styles registered.
                    if (StyleRegistry.size() > 0) {
                        DataIntegrity.verify();
                    }
                    // Surfaces a style id quietly re-pointing at another attack. Last in the
                    // block so it reads the registry the load above just left.
                    StyleIdLedger.check();
                }, applyExecutor);
    }
}
