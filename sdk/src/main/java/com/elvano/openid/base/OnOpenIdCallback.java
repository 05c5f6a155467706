package com.elvano.openid.base;

/**
 * The listener type that Tools.invokeOaid selects a module's (Context, OnOpenIdCallback) method by.
 */
public interface OnOpenIdCallback {
}
