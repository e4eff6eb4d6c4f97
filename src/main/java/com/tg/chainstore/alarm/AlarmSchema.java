/*
 * Holds one alarm record and fills it from a JSON object, reading each field from the key of the
 * same name.
 */
package com.tg.chainstore.alarm;

import com.tg.chainstore.utils.ParseJson;
import com.tg.chainstore.utils.ParseJsonException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSchema implements ParseJson<AlarmSchema>, Serializable {

    private String id;
    /**
     * cid, type and flag stay 0 when their key is absent, so that case looks the same as an
     * explicit 0.
     */
    private int cid;
    private int type;
    private int flag;
    private String nid;
    private String time;
    private String context;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * Sets only the fields whose key is present and not JSON null; the others keep their current
     * values, which on a new object are 0 for numbers and null for strings. getInt accepts numbers
     * and numeric strings, and a non-numeric value throws JSONException. The method returns this
     * so calls can be chained.
     */
    @Override
    public AlarmSchema parseJson(JSONObject json) throws JSONException, ParseJsonException {
        // A null object is rejected with ParseJsonException rather than treated as empty.
        if (json == null) {
            throw new ParseJsonException("JSONObject is null");
        }
        if (!json.isNull("id")) {
            id = json.getString("id");
        }
        if (!json.isNull("cid")) {
            cid = json.getInt("cid");
        }
        if (!json.isNull("type")) {
            type = json.getInt("type");
        }
        if (!json.isNull("flag")) {
            flag = json.getInt("flag");
        }
        if (!json.isNull("nid")) {
            nid = json.getString("nid");
        }
        if (!json.isNull("time")) {
            time = json.getString("time");
        }
        if (!json.isNull("context")) {
            context = json.getString("context");
        }
        return this;
    }

}
