/*
 * Parses an alarm list response, a JSON object with a total count and a data array, into that
 * total and a list of AlarmSchema records, one per array element in order.
 */
package com.tg.chainstore.alarm;

import android.net.ParseException;

import com.tg.chainstore.utils.IParseJson;
import com.tg.chainstore.utils.ParseJsonException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParseAlarmList implements IParseJson, Serializable {

    private int total;
    private ArrayList<AlarmSchema> data;
    /**
     * Marked transient, so the raw parsed object is dropped when this is serialized while total
     * and data are kept.
     */
    private transient JSONObject jsonObject;

    public ParseAlarmList() {
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<AlarmSchema> getData() {
        return data;
    }

    public void setData(ArrayList<AlarmSchema> data) {
        this.data = data;
    }

    private static ArrayList<AlarmSchema> parseAlarmArray(JSONArray jsonArray) throws ParseJsonException, JSONException {
        if (jsonArray == null) {
            throw new ParseJsonException("JSONArray is null");
        }
        ArrayList<AlarmSchema> arrayList = new ArrayList<AlarmSchema>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            AlarmSchema alarmSchema = new AlarmSchema();
            alarmSchema.parseJson(jsonArray.getJSONObject(i));
            arrayList.add(alarmSchema);
        }
        return arrayList;
    }

    @Override
    public void parseJson(String jsonString) throws ParseException, JSONException {
        if (jsonString == null || "".equals(jsonString)) {
            throw new ParseJsonException("response is null.");
        }
        // The top-level value must be a JSON object; an array or a plain value makes this cast
        // throw ClassCastException.
        jsonObject = (JSONObject) new JSONTokener(jsonString).nextValue();
        // When total is missing or null, it keeps its earlier value, which is 0 on a new instance.
        if (!jsonObject.isNull("total")) {
            total = jsonObject.getInt("total");
        }
        // has returns true for a JSON null value, and getJSONArray then throws; when the key is
        // absent, data stays null.
        if (jsonObject.has("data")) {
            data = parseAlarmArray(jsonObject.getJSONArray("data"));
        }

    }

}
