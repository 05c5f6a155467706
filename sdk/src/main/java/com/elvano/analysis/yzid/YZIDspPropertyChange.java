/*
 * Holds the identifier fields that make up a yzid record and converts them to and from JSON. build
 * joins the fields and hashes them into yzid. toJsonString and toBean are the two directions of
 * the stored format and use the same six keys. setJson is separate: it stores a whole JSON string
 * and notifies listeners under the property name yzid, which is how YZIDFactory delivers its
 * results.
 */
package com.elvano.analysis.yzid;

import com.elvano.analysis.internal.DeviceInfo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.json.JSONObject;

class YZIDspPropertyChange {

    private String yzid = "";
    private String imei = "";
    private String odid = "";              // oaid
    private String mac_address = "";        // Mac Address
    private String android_id = "";        // Android Id
    private String serial_number = "";      // Serial Number
    /**
     * Holds the last value passed to setJson; it is never part of toJsonString.
     */
    private String yzidJson = "";
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void setJson(String json) {
        String oldValue = yzidJson;
        yzidJson = json;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same JSON twice notifies only once.
        changeSupport.firePropertyChange("yzid", oldValue, yzidJson);
    }


    public String getYzid() {
        return yzid;
    }

    public void setYzid(String yzid) {
        this.yzid = yzid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getOdid() {
        return odid;
    }

    public void setOdid(String odid) {
        this.odid = odid;
    }

    public void build() {
        // Example: imei "", odid "x" and the other fields filled give "_x_mac_aid_serial_pseudo"
        // before md5Decode32, so an empty field keeps its slot and the order stays fixed. The
        // result goes only to yzid; listeners are not notified.
        String id = this.imei + "_" + this.odid + "_" +
                this.mac_address + "_" + this.android_id + "_" + this.serial_number + "_" + YZIDUtils.getPesudoUniqueID();
        this.yzid = DeviceInfo.getInstance().md5Decode32(id);


    }

    public String getMac_address() {
        return this.mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getAndroid_id() {
        return this.android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getSerial_number() {
        return this.serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public PropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    public void setChangeSupport(PropertyChangeSupport changeSupport) {
        this.changeSupport = changeSupport;
    }


    /**
     * JSON字符串转为bean类
     */
    public YZIDspPropertyChange toBean(String json) {
        // Fills this instance in place and returns it. Invalid JSON prints the trace and leaves
        // every field unchanged, and absent keys keep their current values.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" rather than null when a value can't be read, so has() is the
            // check that decides.
            if (jsonObject.has("yzid") && jsonObject.optString("yzid") != null) {
                this.setYzid(jsonObject.optString("yzid"));
            }
            if (jsonObject.has("imei") && jsonObject.optString("imei") != null) {
                this.setImei(jsonObject.optString("imei"));
            }
            if (jsonObject.has("odid") && jsonObject.optString("odid") != null) {
                this.setOdid(jsonObject.optString("odid"));
            }
            if (jsonObject.has("mac_address") && jsonObject.optString("mac_address") != null) {
                this.setMac_address(jsonObject.optString("mac_address"));
            }
            if (jsonObject.has("android_id") && jsonObject.optString("android_id") != null) {
                this.setAndroid_id(jsonObject.optString("android_id"));
            }
            if (jsonObject.has("serial_number") && jsonObject.optString("serial_number") != null) {
                this.setSerial_number(jsonObject.optString("serial_number"));
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }


    public YZIDspPropertyChange copy(YZIDspPropertyChange bean) {
        // Merges field by field: a value is taken from bean only where this one is empty and
        // bean's is not, so existing values always win. yzidJson and listeners are untouched.
        if (this.yzid.isEmpty() && !bean.yzid.isEmpty()) {
            this.yzid = bean.yzid;
        }
        if (this.imei.isEmpty() && !bean.imei.isEmpty()) {
            this.imei = bean.imei;
        }
        if (this.odid.isEmpty() && !bean.odid.isEmpty()) {
            this.odid = bean.odid;
        }
        if (this.mac_address.isEmpty() && !bean.mac_address.isEmpty()) {
            this.mac_address = bean.mac_address;
        }
        if (this.android_id.isEmpty() && !bean.android_id.isEmpty()) {
            this.android_id = bean.android_id;
        }
        if (this.serial_number.isEmpty() && !bean.serial_number.isEmpty()) {
            this.serial_number = bean.serial_number;
        }

        return this;
    }


    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("yzid", yzid);
            jsonObject.put("imei", imei);
            jsonObject.put("odid", odid);
            jsonObject.put("mac_address", mac_address);
            jsonObject.put("android_id", android_id);
            jsonObject.put("serial_number", serial_number);
            return jsonObject.toString();
        } catch (Throwable e) {

        }
        // This "" is what saveYZID treats as nothing to store.
        return "";
    }
    /** Add PropertyChangeListener. */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    /** Remove PropertyChangeListener. */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }


}
