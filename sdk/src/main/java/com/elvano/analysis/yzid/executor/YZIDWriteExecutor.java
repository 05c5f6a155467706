package com.elvano.analysis.yzid.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YZIDWriteExecutor implements ThreadExecutor {

    private static final int INITIAL_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 5;

    // Sets the amount of time an idle thread waits before terminating
    private static final int KEEP_ALIVE_TIME = 20;

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // A queue of Runnables
    private final BlockingQueue<Runnable> workQueue;

    // A managed pool of background threads
    private final ThreadPoolExecutor threadPoolExecutor;

    // An object that creates new threads on demand
    private final ThreadFactory threadFactory;

    public YZIDWriteExecutor() {
        this.workQueue = new LinkedBlockingQueue<Runnable>();
        this.threadFactory = new JobThreadFactory();
        // The queue is unbounded, so it never fills and the pool never grows past its single core
        // thread. Tasks run one at a time in submission order, and the keep-alive applies only to
        // threads above core size.
        this.threadPoolExecutor = new ThreadPoolExecutor(INITIAL_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, this.workQueue, this.threadFactory);
    }

    @Override
    public void execute(Runnable runnable) {
        // ThreadPoolExecutor itself would throw NullPointerException; this check reports the same
        // case as IllegalArgumentException instead.
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        this.threadPoolExecutor.execute(runnable);

    }

    private static class JobThreadFactory implements ThreadFactory {

        private static final String THREAD_NAME = "android_yzid_";

        private int counter = 0;

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named android_yzid_0, android_yzid_1, and so on.
            return new Thread(runnable, THREAD_NAME + (counter++));
        }
    }

}
