/*
 * Checks PollingManager's named tasks with one shared task that counts its runs and opens the over
 * latch when it is told its max count is spent.
 */
package com.elvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvano.analysis.yzid.poll.PollingManager;
import com.elvano.analysis.yzid.poll.PollingRunnable;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PollingTest {
    private final AtomicInteger runs = new AtomicInteger();
    private final CountDownLatch over = new CountDownLatch(1);
    private final PollingRunnable task = new PollingRunnable() {
        @Override
        public void execute() {
            runs.incrementAndGet();
        }

        @Override
        public void maxCountOver() {
            over.countDown();
        }
    };

    @Test
    public void aNamedTaskRunsUpToItsMaxCountThenIsRemoved() throws Exception {
        PollingManager.getInstance().addTask("sync", task, 5, 3);
        assertTrue(over.await(5, TimeUnit.SECONDS));
        // A short wait after the latch, so that any run past the third would be counted.
        Thread.sleep(50);
        assertEquals(3, runs.get());
    }

    @Test
    public void aMaxCountOfZeroPollsUntilTheTaskIsRemoved() throws Exception {
        // A max count of 0 sets no limit: the task keeps running until it is removed, maxCountOver
        // is never called, and over stays at 1.
        PollingManager.getInstance().addTask("watch", task, 5, 0);
        SdkHost.await(() -> runs.get() > 6);
        PollingManager.getInstance().removeTask("watch");
        int done = runs.get();
        Thread.sleep(50);
        assertEquals(done, runs.get());
        assertEquals(1, over.getCount());
    }
}
