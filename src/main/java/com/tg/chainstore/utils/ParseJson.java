/*
 * Contract for turning one JSON object into a typed entity T.
 */
package com.tg.chainstore.utils;

import org.json.JSONException;
import org.json.JSONObject;

public interface ParseJson<T> {

    T parseJson(JSONObject jsonObj) throws JSONException,
            ParseJsonException;
}
