/*
 * Queues tasks on one background thread, so they run one at a time in submission order.
 */
package com.elvano.analysis.internal.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the network-config tasks one at a time, in order, on one background thread.
 */
public class NetworkExecutor implements Executor {

    /**
     * Never shut down here; its queue has no limit.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
