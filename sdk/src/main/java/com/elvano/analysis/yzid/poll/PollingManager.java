/*
 * A singleton that schedules named PollingRunnables at a fixed rate on one shared background
 * thread. It keeps one future per name, so adding under an existing name replaces the old task,
 * and removing cancels it.
 */
package com.elvano.analysis.yzid.poll;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs named PollingRunnables at a fixed period on one background thread.
 */
public class PollingManager {

    private static class InstanceImpl {
        private static final PollingManager mInstance = new PollingManager();
    }

    public static PollingManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Holds the futures, not the tasks, and is guarded by the synchronized methods.
     */
    private final Map<String, ScheduledFuture<?>> tasks = new HashMap<String, ScheduledFuture<?>>();

    private PollingManager() {
    }

    /**
     * Runs task under name now and every periodMillis, at most maxCount times (0: without limit).
     * A task already under that name is removed first.
     */
    public synchronized void addTask(String name, PollingRunnable task, long periodMillis, int maxCount) {
        // Cancelling first keeps at most one scheduled task under each name.
        removeTask(name);
        // Name and limit are set before scheduling, so the first run, which has no delay, already
        // sees them.
        task.setName(name);
        task.setMaxCount(maxCount);
        // Fixed rate on one thread: a run that overruns delays the next run and every other task,
        // but runs never overlap. If a run throws, the executor stops scheduling that task.
        tasks.put(name, scheduler.scheduleAtFixedRate(task, 0, periodMillis, TimeUnit.MILLISECONDS));
    }

    public synchronized void removeTask(String name) {
        ScheduledFuture<?> future = tasks.remove(name);
        if (future != null) {
            // false lets a run already in progress finish; an unknown name does nothing.
            future.cancel(false);
        }
    }
}
