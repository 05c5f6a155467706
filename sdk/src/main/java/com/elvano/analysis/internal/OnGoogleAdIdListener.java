package com.elvano.analysis.internal;

/**
 * A one-method listener that is handed the Google ad id as one string.
 */
public interface OnGoogleAdIdListener {
    void onResult(String googleAdId);
}
