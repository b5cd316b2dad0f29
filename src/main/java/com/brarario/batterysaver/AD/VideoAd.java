/*
 * Plain holder of ten string fields, each with a getter and a setter, filled by Gson from the
 * videoAds list of SdkMainModel.
 */
package com.brarario.batterysaver.AD;

/** A video ad entry of the configuration. */
public class VideoAd {
    /**
     * Gson matches these field names to the JSON keys exactly; a key missing from the JSON leaves
     * its field null.
     */
    private String appName;
    private String appLogo;
    private String appDescription;
    private String videoUrl;
    /**
     * This value is kept as text, like the ratio, rating and download count, so code that needs a
     * number must parse it and handle a blank or non-numeric value.
     */
    private String videoSkipTime;
    private String appDownloadLink;
    private String videoRatio;
    private String appRating;
    private String reviewUser;
    private String downloads;

    public String getAppName() {
        return appName;
    }

    /**
     * Gson sets the fields directly by reflection, so these setters serve only code that builds
     * entries by hand; logic added to a setter does not run on parsed data.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoSkipTime() {
        return videoSkipTime;
    }

    public void setVideoSkipTime(String videoSkipTime) {
        this.videoSkipTime = videoSkipTime;
    }

    public String getAppDownloadLink() {
        return appDownloadLink;
    }

    public void setAppDownloadLink(String appDownloadLink) {
        this.appDownloadLink = appDownloadLink;
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    public void setVideoRatio(String videoRatio) {
        this.videoRatio = videoRatio;
    }

    public String getAppRating() {
        return appRating;
    }

    public void setAppRating(String appRating) {
        this.appRating = appRating;
    }

    public String getReviewUser() {
        return reviewUser;
    }

    public void setReviewUser(String reviewUser) {
        this.reviewUser = reviewUser;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }
}
