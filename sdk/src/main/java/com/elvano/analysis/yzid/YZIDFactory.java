/*
 * Finds or creates the yzid record, a JSON string, and keeps two copies of it: one in shared
 * preferences and one in a file in the elvano folder on the sdcard. getYZID tries the preferences
 * copy first and falls back to the file, which is read on the executor. Only when both are empty
 * does it build a new record from device identifiers. Results reach the caller through a property
 * change listener on yzidPropertyChange, so the callback fires when setJson stores a new value.
 */
package com.elvano.analysis.yzid;

import android.content.Context;
import android.os.Build;

import com.elvano.analysis.AnalysisSDK;
import com.elvano.analysis.internal.DeviceInfo;
import com.elvano.analysis.yzid.callback.OnOAIDCallback;
import com.elvano.analysis.yzid.callback.OnYZIDCallback;
import com.elvano.analysis.yzid.executor.ThreadExecutor;
import com.elvano.analysis.yzid.executor.YZIDWriteExecutor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

class YZIDFactory {
    public static YZIDFactory instance;

    private String getUUZUPath() {
        return YZIDFileUtils.getSdcardPath() + File.separator + PATH_YZ;
    }

    private ThreadExecutor accountWriteExecutor = new YZIDWriteExecutor();

    private static final String PATH_YZ = "elvano";
    private static final String FILE_NAME = "elvano_yzid";


    public static YZIDFactory getInstance() {
        if (instance == null) {
            instance = new YZIDFactory();
        }
        return instance;
    }





    /**
     * Skips IMEI when the SDK is marked foreign. The record is hashed, published and saved only
     * inside the OAID callback, so all of that waits for getOAID to answer.
     */
    private void buildYZID(final Context context) {
        final YZIDspPropertyChange build = new YZIDspPropertyChange();
        if (!AnalysisSDK.getInstance().isForeign){
            build.setImei(YZIDUtils.getPhoneImei(context));
        }
        build.setAndroid_id(YZIDUtils.getANDROID_ID(context));
        build.setMac_address(YZIDUtils.getMacFromHardware(context));
        build.setSerial_number(Build.SERIAL);
        YZIDUtils.getOAID(context, new OnOAIDCallback() {
            @Override
            public void onResult(String oaid, int errorCode) {
                if (oaid != null && !oaid.isEmpty()) {
                    build.setOdid(oaid);
                }
                build.build();
                // Publishes through the yzidPropertyChange field, which getYZID sets before
                // calling this, so the caller's listener receives the new JSON.
                yzidPropertyChange.setJson(build.toJsonString());
                saveYZID(context, build.toJsonString());

            }
        });
    }

    private YZIDspPropertyChange yzidPropertyChange;


    /**
     * 获取youzu id 1.通过sp去获取 2.如果sp为空 那么去sdcard中去读取 3.sdcard中没有读，那么就自己去生成一个youzu id
     */
    synchronized void getYZID(final Context context, final OnYZIDCallback callback) {
        // Each call makes a fresh holder and listener. yzidJson starts as "", so the first
        // non-empty setJson always fires the callback.
        yzidPropertyChange = new YZIDspPropertyChange();
        yzidPropertyChange.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("yzid")) {
                    String yzidJson = evt.getNewValue().toString();
                    callback.callback(yzidJson);
                }
            }
        });
        final String spString = YZIDSharedPreferences.getString(context, YZIDSharedPreferences.YZID, "");
        if (!spString.isEmpty()) {
            if (yzidPropertyChange != null) {
                yzidPropertyChange.setJson(spString);
            }
            // On a preferences hit the callback has already fired synchronously above. The file
            // read only restores the sdcard copy when it is missing or empty.
            getYZIDFromSdcard(context, new OnYZIDCallback() {
                @Override
                public void callback(String yzid) {
                    if (yzid.isEmpty()) {
                        saveYZID(context, spString);
                    }
                }
            });
        } else {
            getYZIDFromSdcard(context, new OnYZIDCallback() {
                @Override
                public void callback(String yzid) {
                    // On a file hit, publish the record and copy it back into preferences so the
                    // next call takes the preferences branch.
                    if (!yzid.isEmpty()) {
                        if (yzidPropertyChange != null) {
                            yzidPropertyChange.setJson(yzid);
                        }
                        YZIDSharedPreferences.saveString(context, YZIDSharedPreferences.YZID, yzid);
                    } else {
                        buildYZID(context);
                    }
                }
            });
        }

    }

    /**
     * A null or empty record, for example "" from a failed toJsonString, is written to neither
     * store.
     */
    private void saveYZID(final Context context, final String json) {

        if (json == null || json.isEmpty()) {
            return;
        }

        YZIDSharedPreferences.saveString(context, YZIDSharedPreferences.YZID, json);
        saveYZIDToFile(context, json);
    }


    private void saveYZIDToFile(Context context, String json) {
        // mkdir creates only the last folder level. A plain file sitting at the folder path is
        // deleted so the folder can take its place.
        File folder = new File(getUUZUPath());
        if (!folder.exists()) {
            folder.mkdir();
        } else {
            if (!folder.isDirectory()) {
                folder.delete();
                folder.mkdir();
            }
        }
        YZIDFileUtils.write(json, buildFile(FILE_NAME, getUUZUPath()));
    }

    private void getYZIDFromSdcard(Context context, final OnYZIDCallback callback) {
        YZIDFileUtils.AccountReader accountReader = new YZIDFileUtils.AccountReader(callback, buildFilePath(FILE_NAME, getUUZUPath()));
        accountWriteExecutor.execute(accountReader);
    }

    private File buildFile(String fileName, String filePath) {
        return new File(buildFilePath(fileName, filePath));
    }

    /**
     * The file name is FILE_NAME passed through md5Decode32, so every call yields the same path
     * and the reader and the writer meet at one file.
     */
    private String buildFilePath(String fileName, String filePath) {
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(filePath).append(File.separator).append(DeviceInfo.getInstance().md5Decode32(fileName));
        return fileNameBuilder.toString();
    }

}
