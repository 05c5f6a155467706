package com.elvano.analysis.callback;

/**
 * A one-method callback that is handed one string, ipOut, as its result.
 */
public interface OnIpAndLocalDnsCallback {
    void onResult(String ipOut);
}
