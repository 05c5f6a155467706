package com.elvano.analysis.callback;

/**
 * A one-method callback with no arguments, used only as a signal.
 */
public interface OnNetConfigCallback {
    void onResult();
}
