package com.zentalix.yuanjian.family.Utils;

/**
 * Receives a request's SDK result on the UI thread once PersonManager has run it; subclasses
 * override onPostExecute. The default does nothing.
 */
public class RequestCallback {

    /**
     * The empty body lets a plain RequestCallback stand where no result handling is needed.
     */
    public void onPostExecute(int result) {
    }
}
