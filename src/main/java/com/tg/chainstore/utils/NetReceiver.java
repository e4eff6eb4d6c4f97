/*
 * Maps each connectivity broadcast to one NetState and pushes it to every listener held in a
 * shared static set. Callers register with add and unregister with remove. onReceive reads the
 * active network, sorts Wi-Fi and mobile subtypes into the enum, and notifies the listeners in
 * HashSet iteration order, which is unspecified. The receiver keeps no state between broadcasts,
 * so each listener gets the full current state rather than a change from the previous one.
 */
package com.tg.chainstore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 提供实时注册网络状态的接口
 */
public class NetReceiver extends BroadcastReceiver {

    /**
     * Static, so registrations outlive any one receiver instance. A listener added twice is kept
     * only once, and remove needs an object equal to the one added.
     */
    public static Set<OnNetStateChangeListener> listeners = new HashSet<OnNetStateChangeListener>();

    public static void add(OnNetStateChangeListener listener) {
        listeners.add(listener);
    }

    public static void remove(OnNetStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays NET_NO when there is no active network, or when it is neither connected nor
        // connecting; listeners are still notified in that case.
        NetState current = NetState.NET_NO;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    current = NetState.NET_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile networks are graded by radio subtype: LTE is 4G, the EVDO, HSPA and
                    // UMTS group is 3G, and CDMA, EDGE, GPRS, 1xRTT and iDEN are 2G. Any subtype
                    // not listed here falls to NET_UNKNOWN.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            current = NetState.NET_4G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                        case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPA:  // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                        case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:  // 3G
                            current = NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
                        case TelephonyManager.NETWORK_TYPE_IDEN:  // 2G
                            current = NetState.NET_2G;
                            break;
                        default:
                            current = NetState.NET_UNKNOWN;
                            break;
                    }
                    break;
                // Any connected type other than Wi-Fi or mobile, such as Ethernet, reports
                // NET_UNKNOWN.
                default:
                    current = NetState.NET_UNKNOWN;
                    break;
            }
        }
        // Listeners are called synchronously inside onReceive, one after another, on the thread
        // that runs the receiver.
        for (OnNetStateChangeListener listener : listeners) {
            listener.onNetStateChanged(current);
        }
    }

    public enum NetState {
        NET_NO("无网络"), NET_2G("2G网络"), NET_3G("3G网络"), NET_4G("4G网络"),
        NET_WIFI("WIFI"), NET_UNKNOWN("未知网络");

        private String displayName;

        NetState(String str) {
            this.displayName = str;
        }

        /**
         * Despite its name, returns the label given to the constant, not a ConnectivityManager
         * type.
         */
        public final String getType() {
            return this.displayName;
        }
    }

    public static interface OnNetStateChangeListener {
        void onNetStateChanged(NetState state);
    }
}
