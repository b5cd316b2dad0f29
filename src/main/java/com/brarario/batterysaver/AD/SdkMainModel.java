/*
 * Gson builds this from the response of APIInterface.doGetListResources, matching field names to
 * the top-level JSON keys. Any list whose key is absent stays null, so a caller must check for
 * null before iterating.
 */
package com.brarario.batterysaver.AD;

import java.util.List;

/** The whole configuration document that SplashScreen fetches. */
public class SdkMainModel {
    private String adsShowFlag;
    private JsonData jsonData;
    private List<CrossPlatformDatum> crossPlatformData;
    private List<AllHotlink> allHotlink;
    private List<AccountwiseApp> accountwiseApp;
    private List<VideoAd> videoAds;

    public String getAdsShowFlag() {
        return adsShowFlag;
    }

    public JsonData getJsonData() {
        return jsonData;
    }

    public List<CrossPlatformDatum> getCrossPlatformData() {
        return crossPlatformData;
    }

    public List<AllHotlink> getAllHotlink() {
        return allHotlink;
    }

    public List<AccountwiseApp> getAccountwiseApp() {
        return accountwiseApp;
    }

    public List<VideoAd> getVideoAds() {
        return videoAds;
    }
}
