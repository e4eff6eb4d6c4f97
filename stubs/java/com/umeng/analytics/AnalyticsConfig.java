// Stand-in for the Umeng analytics SDK's AnalyticsConfig (the served 6.1.4 lacks enableEncrypt):
// only the member the app calls.
package com.umeng.analytics;

public class AnalyticsConfig {

    static boolean encrypt;

    public static void enableEncrypt(boolean enable) {
        encrypt = enable;
    }
}
