// Stand-in for the app's interstitial ad layer (an ad service, not rebuilt): keeps the video ads of
// the configuration and loads and shows no ad.
package com.brarario.batterysaver.AD;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AllAdsKeyPlace {
    public static List<VideoAd> videoAds = new ArrayList<>();

    public static void LoadInterstitialAds(Context context) {
    }

    public static void ShowInterstitialAdsOnCreate(Context context) {
    }
}
