package cn.norrador.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.norrador.app.util.AccountUtil;

import com.amap.api.maps2d.model.LatLng;

import java.lang.ref.WeakReference;

/**
 * App-wide settings and state.
 */
public class AppConfig {

    /** Root of the H5 pages; relative page paths such as "widget/html/x.html" are appended. */
    public static String H5_BASE_URL = "https://h5.app.example/";

    /** Fixed id of this app, handed to H5 pages. */
    public static final String APP_GUID = "5d3c7a8e-0f4b-4c61-9a2e-6b1f0c9d2e47";

    public static boolean isLoggedIn;

    /** Last known position (GCJ-02), null until a location result arrives. */
    public static LatLng currentLocation;

    private static WeakReference<Activity> currentActivity;

    /**
     * Root ("scheme://host:port/") that every request is sent to instead of the written one,
     * from the system property "norrador.api"; null when unset.
     */
    public static String apiRoot() {
        String root = System.getProperty("norrador.api");
        return TextUtils.isEmpty(root) ? null : root;
    }

    public static void init(Context context) {
        // A session saved at an earlier login keeps the user logged in.
        isLoggedIn = !TextUtils.isEmpty(AccountUtil.getSessionId());
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The distribution channel from the manifest meta-data "CHANNEL", else "official". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "official";
    }
}
