package com.brarario.batterysaver.AD;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Values of the fetched configuration shared by the screens. */
public class Common {
    /** Cross-promotion entries, hotlinks and account-wise apps, in that order. */
    public static List<CrossPlatformDatum> crossPlatformData = new ArrayList<>();
    /** The first two hotlinks. */
    public static List<CrossPlatformDatum> sdkAdData = new ArrayList<>();
    public static String CF;
    public static String CURL;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
