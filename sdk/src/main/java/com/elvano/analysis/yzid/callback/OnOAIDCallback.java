package com.elvano.analysis.yzid.callback;

/**
 * A callback that is handed the OAID and an error code: 0 when there is an OAID, -1 when it is
 * empty.
 */
public interface OnOAIDCallback {
    void onResult(String oaid, int errorCode);
}
