package com.elvano.android.framework;

import java.util.Base64;

/**
 * Stand-in for the maker's framework crypt helpers: standard Base64 on one line.
 */
public class CryptUtils {

    public static String base64Encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
