package com.elvano.analysis.callback;

/**
 * A one-method callback that is handed one string, pingData, as its result.
 */
public interface OnNewNetConfigCallback {
    void onResult(String pingData);
}
