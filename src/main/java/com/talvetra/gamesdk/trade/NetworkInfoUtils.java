/*
 * Static helpers that read the device's SIM and connection state: getSimType sorts the SIM's
 * operator code into a small integer and getNetworkType names the active connection. Neither
 * method keeps state between calls.
 */
package com.talvetra.gamesdk.trade;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.talvetra.gamesdk.utils.StringUtils;

class NetworkInfoUtils {
    private static boolean initialized = false;
    private static String cachedValue = "";

    /**
     * Returns -1 when there is no telephony service, the SIM is not ready, the operator code is
     * empty or unmatched, or any exception is thrown; otherwise 1, 2 or 3 by the code groups
     * below. The first six characters of the SIM serial also count for group 1, but only when the
     * operator code is non-empty. Example: operator "46001" gives 2, while an unmatched operator
     * with a serial starting "898600" gives 1.
     */
    static int getSimType(Context context) {
        int simtype = -1;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return -1;
            }
            String netCode = tm.getSimOperator();
            String serialnumber = tm.getSimSerialNumber();

            if (serialnumber != null && serialnumber.trim().length() > 0) {
                serialnumber = serialnumber.substring(0, 6);
            }

            if (!StringUtils.isEmpty(netCode)) {
                if ("46000".equals(netCode) || "46002".equals(netCode) || "46007".equals(netCode) || "898600".equals(serialnumber))
                //中国移动
                {
                    simtype = 1;
                } else if ("46001".equals(netCode) || "46006".equals(netCode)) //中国联通的 SIM 卡
                {
                    simtype = 2;
                } else if ("46003".equals(netCode) || "46005".equals(netCode)) {
                    simtype = 3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simtype;
    }

    /**
     * Returns "wifi" or "mobile" for those connection types, and null when there is no active
     * network or it is of any other type.
     */
    static String getNetworkType(Context context) {
        ConnectivityManager mConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo net = mConnectMgr.getActiveNetworkInfo();

        if (net != null) {

            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {

                return "mobile";
            }
        }
        return null;
    }

    private static String digitPattern = "(?<!\\d)(\\d{6})|(\\d{4})(?!\\d)";
}
