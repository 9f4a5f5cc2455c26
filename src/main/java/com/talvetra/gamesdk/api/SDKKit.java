/*
 * Collects device and app facts for the SDK: the app context, the game's package and version, the
 * client app's version, network state, screen size, a request user agent and a few small helpers.
 * One lazily built singleton holds the context set by init and the GameServer set by
 * setGameServer. The instance getters read these, while the static helpers take a context or
 * activity as an argument; isWifi is the exception and reads the singleton. getMarketSource,
 * getPreference, isNetworkAvailable and getPhoneIMSI use the context without a null test, so they
 * need init to have run.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * @category SDK 运行环境：应用上下文、版本、网络、屏幕等
 *
 * init is called from MDKMomo.registerWithAppinfo, and first by the crash handler at Application
 * start, before it reads the package name and version. Before any init there is no context: those
 * getters then give null and 0.
 */
public class SDKKit {

    /**
     * The package whose version getAppVersionCode reports.
     */
    private static final String MOMO_PACKAGE_NAME = "com.talvetra.momo";

    /**
     * Two clicks closer than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * Static and shared by every caller of isFastClick. It starts at 0, so the first call returns
     * false.
     */
    private static long lastClickTime = 0;

    /**
     * init only ever stores an application context here, so holding it in the singleton keeps no
     * activity alive.
     */
    private Context context = null;

    private GameServer gameServer = null;

    private static class InstanceHolder {
        /**
         * Built on the first defaultkit call through class initialization, so creating it needs no
         * lock.
         */
        private static final SDKKit INSTANCE = new SDKKit();
    }

    private SDKKit() {
    }

    public static SDKKit defaultkit() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        if (context == null) {
            return null;
        }
        return context.getPackageName();
    }

    private PackageInfo getGamePackageInfo() {
        if (context == null) {
            return null;
        }
        try {
            // Flags 0 request only the basic package info, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 游戏的版本名
     */
    public String getGameVersionName() {
        PackageInfo info = getGamePackageInfo();
        return info == null ? null : info.versionName;
    }

    /**
     * 游戏的版本号 (versionCode)
     */
    public int getGameVersion() {
        PackageInfo info = getGamePackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 陌陌客户端的版本号，未安装时为 0
     */
    public int getAppVersionCode() {
        return PackageUtils.getAppVersionCode(context, MOMO_PACKAGE_NAME);
    }

    /**
     * The store that installed the game (the installer's package name), "" when unknown.
     */
    public String getMarketSource() {
        // The installer name is null for an app installed outside a store, and that becomes "".
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public void setGameServer(GameServer gameServer) {
        this.gameServer = gameServer;
    }

    /**
     * The "ua" value sent with the SDK's requests: the game and its version, the system, the
     * device, the SDK version, the market and, once set, the game server, e.g.
     * "com.example.game/2.1.0(21) Android/15(35) (Google Pixel) GameSDK/434 market/ server/all_1".
     */
    public String getUserAgentStr() {
        StringBuilder ua = new StringBuilder();
        // Each call rebuilds the string from current values. An empty market leaves just "market/"
        // in the text.
        ua.append(getPackageName()).append('/').append(getGameVersionName())
                .append('(').append(getGameVersion()).append(')')
                .append(" Android/").append(Build.VERSION.RELEASE).append('(').append(Build.VERSION.SDK_INT).append(')')
                .append(" (").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(')')
                .append(" GameSDK/434")
                .append(" market/").append(getMarketSource());
        // gameServer() is called on every build, so a change in what it returns shows up in the
        // next user agent.
        if (gameServer != null) {
            ua.append(" server/").append(gameServer.gameServer());
        }
        return ua.toString();
    }

    public SharedPreferences getPreference(String name, int mode) {
        // mode goes straight to getSharedPreferences, for example Context.MODE_PRIVATE.
        return context.getSharedPreferences(name, mode);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Requires an actual connection. A null info means there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is Wi-Fi; false before init.
     */
    public static boolean isWifi() {
        Context context = defaultkit().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A connected network of any other type, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The SIM's IMSI; "" when there is none or the system does not give it to this app.
     */
    public String getPhoneIMSI() {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or an absent SIM gives null, which is mapped to "".
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            MoMoLog.w("no access to the IMSI: " + e.getMessage());
            return "";
        }
    }

    /**
     * The text of an asset file with its line breaks removed; "" when the file is missing.
     */
    public static String getFromAssets(Context context, String fileName) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line ends, so a file with lines "a" and "b" comes back as
                // "ab".
                result.append(line);
            }
        } catch (IOException e) {
            // After a read failure the method returns whatever was read so far, or "" when the
            // open itself failed.
            MoMoLog.w("asset " + fileName + " not read: " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * dp to pixels.
     */
    public static int getPixels(float dp, Context context) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 10
        // dp at density 2.75 is 27.5, plus 0.5 gives 28.0, so the result is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandScape(Context context) {
        // Portrait, square and undefined orientations all count as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The age in whole years today for a birthday "yyyy-M-d"; "" when it cannot be read.
     */
    public static String birthDayToAge(String birthday) {
        if (StringUtils.isEmpty(birthday)) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        try {
            // Single-digit months and days parse as well. Text that does not begin with a year,
            // month and day gives "".
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
        } catch (ParseException e) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        // Example: for a birthday on day 15 of month 6, on day 14 of month 6 twenty-four years
        // later the difference of 24 drops to 23; from day 15 on it stays 24.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * True when called again within 500 ms of the last call that returned false.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: calls at t, t+300 ms and t+600 ms return false, true, false. The true call does
        // not move lastClickTime, so the window is measured from the last accepted click.
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断应用是否在前台运行 (the same test as chinarailway.isAppOnForeground)
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process named exactly like the package matches, so a separate ":name" process
            // of the app does not count.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the WebView cookies, so each SDK page starts without an old session.
     */
    @SuppressWarnings("deprecation")
    public void clearCookies(Context context) {
        // From Lollipop on, CookieManager removes and flushes cookies by itself. Before that, the
        // sync manager has to be created before the removal and synced afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * A view intent for the url, aimed at the default browser when the user has one; otherwise
     * the system lets the user choose.
     */
    public Intent getDefaultBrowserApp(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MATCH_DEFAULT_ONLY considers only activities that accept the default category, the same
        // ones startActivity would use.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Without a default the resolver is the system's chooser, in package "android".
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            // Naming the browser's class makes the intent open it directly. Otherwise the intent
            // stays a plain view intent.
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }
}
