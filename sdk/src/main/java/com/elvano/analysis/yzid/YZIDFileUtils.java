/*
 * Static helpers for the YZID file in external storage. getSdcardPath gives the storage root,
 * write overwrites a file with UTF-8 text, and AccountReader reads a whole file and hands its text
 * to an OnYZIDCallback on whatever thread runs it.
 */
package com.elvano.analysis.yzid;

import android.os.Environment;

import com.elvano.analysis.internal.Tools;
import com.elvano.analysis.yzid.callback.OnYZIDCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The YZID's copy in external storage, which outlives the app's data.
 */
class YZIDFileUtils {

    static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * FileOutputStream truncates an existing file and does not create missing parent directories;
     * an IOException is only printed, and the caller is not told.
     */
    static void write(String text, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file and calls back with its text, "" when there is none.
     */
    static class AccountReader implements Runnable {
        private final OnYZIDCallback callback;
        private final String path;

        AccountReader(OnYZIDCallback callback, String path) {
            this.callback = callback;
            this.path = path;
        }

        @Override
        public void run() {
            // Starts as "", so a missing or unreadable file still makes the callback run once,
            // with "".
            String text = "";
            try (InputStream in = new FileInputStream(path)) {
                text = Tools.readText(in);
            } catch (IOException e) {
                // no file yet: ""
            }
            // Called on the thread running this Runnable, not on the main thread.
            callback.callback(text);
        }
    }
}
