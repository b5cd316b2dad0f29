/*
 * Plain holder of five string fields, each with a getter and a setter. AllHotlink and
 * AccountwiseApp extend it without changes, so all three configuration lists give entries of the
 * same shape.
 */
package com.brarario.batterysaver.AD;

/** A cross-promotion entry: another app shown by name, logo and banner. */
public class CrossPlatformDatum {
    /**
     * Gson matches these field names to the JSON keys exactly, so renaming a field changes which
     * key fills it; a key missing from the JSON leaves the field null.
     */
    private String appName;
    private String logo;
    private String packageName;
    private String promoBanner;
    private String shortDiscription;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPromoBanner() {
        return promoBanner;
    }

    public void setPromoBanner(String promoBanner) {
        this.promoBanner = promoBanner;
    }

    public String getShortDiscription() {
        return shortDiscription;
    }

    public void setShortDiscription(String shortDiscription) {
        this.shortDiscription = shortDiscription;
    }
}
