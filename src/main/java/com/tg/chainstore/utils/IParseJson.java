/*
 * Contract for objects that fill in their own fields from a JSON string.
 */
package com.tg.chainstore.utils;

import android.net.ParseException;

import org.json.JSONException;

/**
 * 由JSON字符串解析自身
 */
public interface IParseJson {

    void parseJson(String jsonString) throws ParseException, JSONException;
}
