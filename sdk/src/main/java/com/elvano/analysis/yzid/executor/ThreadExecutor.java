package com.elvano.analysis.yzid.executor;

/**
 * A one-method interface that takes a Runnable to run.
 */
public interface ThreadExecutor {
    void execute(Runnable runnable);
}
