package com.elvano.analysis.yzid.callback;

/**
 * A one-method callback that is handed one string, the YZID or the text read for it.
 */
public interface OnYZIDCallback {
    void callback(String yzid);
}
