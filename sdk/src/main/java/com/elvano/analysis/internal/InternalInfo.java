/*
 * Models one row of the stats_info table for the SDK's internal log records: an id, a label, an
 * event id, three free-text fields and a creation time. The setters store description, stack and
 * extra as given. Their getters return them Base64-encoded, while toJson Base64-decodes them and
 * falls back to the raw text when decoding fails.
 */
package com.elvano.analysis.internal;

import android.util.Base64;

import com.elvano.android.framework.db.annotation.Column;
import com.elvano.android.framework.db.annotation.Id;
import com.elvano.android.framework.db.annotation.Table;
import com.elvano.android.framework.json.JSONObject;

import java.io.Serializable;

/**
 * 描述:sdk内部日志数据
 */
@Table(name = "stats_info")
public class InternalInfo implements Serializable {

    private static final long serialVersionUID = 1733168890184640668L;
    @Id
    private int id;

    /**
     * 事件分类，描述内容或事件名、分组名
     */
    @Column(column = "event_label")
    private String eventLabel;

    /**
     * 这条事件对应的唯一id
     */
    @Column(column = "event_id")
    private String eventId;

    /**
     * 事件详细描述
     */
    private String description;

    /**
     * 程序运行堆栈信息
     */
    private String stack;

    /**
     * 事件附带的额外数据
     */
    private String extra;

    /**
     * 该日志的创建时间
     */
    @Column(column = "create_time")
    private long createTime;

    /**
     * Builds the export form: id, label, event id and time as held, and the three text fields
     * decoded, so a held Base64 value comes out as its original text.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("event_id", eventId);
        json.put("event_label", eventLabel);
        json.put("description", decode(description));
        json.put("stack", decode(stack));
        json.put("extra", decode(extra));
        json.put("create_time", createTime);
        return json;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Returns the Base64 form rather than the text itself; a null description makes encode throw.
     */
    public String getDescription() {
        return encode(description);
    }

    public String getExtra() {
        return encode(extra);
    }

    public String getStack() {
        return encode(stack);
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Base64.DEFAULT wraps output into lines, so newlines and spaces are stripped to leave one
     * token, e.g. "ab" becomes "YWI=". str must not be null, and its bytes use the platform
     * default charset.
     */
    private String encode(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replace("\n", "").replace(" ", "");
    }

    /**
     * Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, and the
     * input is then returned unchanged.
     */
    private String decode(String str) {
        try {
            return new String(Base64.decode(str, Base64.DEFAULT));
        } catch (Exception e) {
            return str;
        }
    }
}
