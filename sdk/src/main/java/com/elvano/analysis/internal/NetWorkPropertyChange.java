/*
 * Counts finished steps and fires a "count" PropertyChangeEvent on each change, so a listener can
 * act when a target count is reached.
 */
package com.elvano.analysis.internal;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

// bean类
public class NetWorkPropertyChange {
    private int count = 0;
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal, so resetting a
     * counter that is already zero notifies no one.
     */
    public void init() {
        setCount(0);
    }

    // Synchronized: the ping thread and the caller's thread both count.
    public synchronized void addCount() {
        setCount(count + 1);
    }

    private void setCount(int count) {
        int countOld = this.count;
        this.count = count;
        // Listeners run on the calling thread, inside addCount's lock; going from 4 to 5 fires
        // ("count", 4, 5).
        changeSupport.firePropertyChange("count", countOld, count);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public int getCount() {
        return count;
    }
}
