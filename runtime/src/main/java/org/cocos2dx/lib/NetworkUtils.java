/*
 * Reports the device's active network, either fresh from ConnectivityManager or from a cached
 * NetworkInfo shared across threads, and maps it to one of six coarse type codes. getActiveNetwork
 * reuses the cache only while it still reports available and connected or connecting, and
 * refreshes it otherwise. getNetworkType queries the service on every call and does not touch the
 * cache.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * Volatile, so a value stored on one thread is seen by later reads on other threads. Null
     * means nothing has been cached yet or the last query found no network.
     */
    public static volatile NetworkInfo sNetworkInfo = null;

    public static NetworkInfo getActiveNetworkFromService(Activity context) {

        if (context == null) {
            return null;
        }
        try {
            // Any Throwable from the system service is printed and reported as null, the same
            // result as having no active network.
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                return connectivityManager.getActiveNetworkInfo();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInfo getActiveNetwork(Activity context) {
        // Read once, since another thread may store null between a check and a use.
        NetworkInfo networkInfo = sNetworkInfo;
        if (networkInfo == null) {
            // The refreshed value may itself be null; null is then returned, and the next call
            // queries the service again.
            sNetworkInfo = getActiveNetworkFromService(context);
        } else {
            if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                return networkInfo;
            } else {
                sNetworkInfo = getActiveNetworkFromService(context);
            }
        }
        return sNetworkInfo;
    }

    /**
     * Codes returned by getNetworkType: 0 means no active network, and 5 means connected through a
     * kind of network that is not mapped below.
     */
    public static final int NET_INVALID = 0;//无网络
    public static final int NET_WIFI = 1;//wifi
    public static final int NET_2G = 2;//2g
    public static final int NET_3G = 3;//3g
    public static final int NET_4G = 4;//4g
    public static final int UNKNOW_NETWORK_TYPE = 5;//未定义 未知

    public static int getNetworkType(Activity context) {
        NetworkInfo info = getActiveNetworkFromService(context);
        int type = NET_INVALID;
        if (info != null) {
            type = UNKNOW_NETWORK_TYPE;
            // WiMAX is grouped with Wi-Fi. Other connection types, such as Ethernet or Bluetooth,
            // keep UNKNOW_NETWORK_TYPE.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_WIMAX) {  //WIFI
                type = NET_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only mobile connections are split by subtype. For example, NETWORK_TYPE_HSPAP
                // gives NET_3G and NETWORK_TYPE_LTE gives NET_4G, while an unlisted subtype such
                // as NETWORK_TYPE_NR falls to the default case.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // 3G
                        type = NET_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
                        type = NET_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        type = NET_4G;
                        break;
                    default:
                        type = UNKNOW_NETWORK_TYPE;
                        break;
                }
            }
        }
        return type;
    }
}
