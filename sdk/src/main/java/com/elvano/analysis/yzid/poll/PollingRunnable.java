/*
 * Runs subclass work repeatedly, capped by maxCount; once the cap is reached, the next run asks
 * PollingManager to remove the task under name and calls maxCountOver. stop and restore only gate
 * runs and never reset count.
 */
package com.elvano.analysis.yzid.poll;

public abstract class PollingRunnable implements Runnable {

    private int count = 0;

    private int maxCount = 5;

    private String name = "";

    private boolean isAlive = true;

    void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    void setName(String name) {
        this.name = name;
    }

    void stop() {
        this.isAlive = false;
    }

    void restore() {
        this.isAlive = true;
    }

    @Override
    public void run() {
        if (!isAlive) {
            return;
        }
        // A maxCount of 0 means the task polls without limit
        if (maxCount == 0) {
            execute();
        } else if (count < maxCount) {
            execute();
            count++;
        } else {
            // With maxCount 5, runs one to five call execute, and the sixth run lands here.
            PollingManager.getInstance().removeTask(name);
            maxCountOver();
        }

    }

    public abstract void execute();

    public abstract void maxCountOver();
}
