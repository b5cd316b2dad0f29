/*
 * Gson fills this from the "jsonData" object of SdkMainModel. Each private field is read from the
 * key named in its SerializedName annotation, and the getters only read. With no setters, values
 * come only from deserialization.
 */
package com.brarario.batterysaver.AD;

import com.google.gson.annotations.SerializedName;

/** Ad unit ids and the cross-promotion flag and link of the configuration ("jsonData"). */
public class JsonData {
    /**
     * The annotation strings, not the field names, choose the JSON key, so a field can be renamed
     * freely while changing an annotation changes the key that is read; a missing key leaves its
     * field null.
     */
    @SerializedName("CF")
    private String cf;
    @SerializedName("CURL")
    private String curl;
    @SerializedName("AM_FB_Priority")
    private String amFbPriority;
    @SerializedName("AM_APP_ID")
    private String amAppId;
    @SerializedName("AM_INTERSTITIAL")
    private String amInterstitial;
    @SerializedName("AM_BETA")
    private String amBeta;
    @SerializedName("AM_NATIVE")
    private String amNative;
    @SerializedName("AM_RECTANGLE")
    private String amRectangle;
    @SerializedName("AM_BANNER")
    private String amBanner;
    @SerializedName("FB_APP_ID")
    private String fbAppId;
    @SerializedName("FB_INTERSTITIAL")
    private String fbInterstitial;
    @SerializedName("FB_NATIVE")
    private String fbNative;
    @SerializedName("FB_NATIVE_BANNER")
    private String fbNativeBanner;
    @SerializedName("FB_RECTANGLE")
    private String fbRectangle;
    @SerializedName("FB_BANNER")
    private String fbBanner;

    /**
     * Each getter returns the raw string as parsed, so a caller gets null for any key the response
     * lacked.
     */
    public String getCF() {
        return cf;
    }

    public String getCURL() {
        return curl;
    }

    public String getAMFBPriority() {
        return amFbPriority;
    }

    public String getAMAPPID() {
        return amAppId;
    }

    public String getAMINTERSTITIAL() {
        return amInterstitial;
    }

    public String getAMBETA() {
        return amBeta;
    }

    public String getAMNATIVE() {
        return amNative;
    }

    public String getAMRECTANGLE() {
        return amRectangle;
    }

    public String getAMBANNER() {
        return amBanner;
    }

    public String getFBAppID() {
        return fbAppId;
    }

    public String getFBINTERSTITIAL() {
        return fbInterstitial;
    }

    public String getFBNATIVE() {
        return fbNative;
    }

    public String getFBNATIVEBANNER() {
        return fbNativeBanner;
    }

    public String getFBRECTANGLE() {
        return fbRectangle;
    }

    public String getFBBANNER() {
        return fbBanner;
    }
}
