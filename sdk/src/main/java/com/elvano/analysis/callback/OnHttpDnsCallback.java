package com.elvano.analysis.callback;

/**
 * A one-method callback that is handed one JSON string as its result.
 */
public interface OnHttpDnsCallback {
    void onResult(String json);
}
