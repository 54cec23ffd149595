/*
 * Holds one shared settings object whose fields mirror the stored preferences. load must run
 * before any setter or toggleAds, because those write through prefs, which stays null until load
 * sets it. Getters called before load return the Java field defaults. When nothing is stored yet,
 * load uses a currency of "$", 1 person, 15 percent and ads on.
 */
package com.telbezo.turtlebill;

import android.content.SharedPreferences;

/**
 * The app's settings, one instance for the whole app, kept in the SharedPreferences given to
 * load(). Each change is stored at once.
 */
public class AppSettings {
    /**
     * Built when the class is initialised and kept for the process, so a later load replaces prefs
     * and re-reads every field on the same object.
     */
    private static final AppSettings instance = new AppSettings();

    private SharedPreferences prefs;
    private String currencyCode;
    private int defaultPaxCount;
    private int defaultTipPercentage;
    private boolean adsEnabled;
    private int launchCount;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * Reads the stored settings and counts this launch.
     */
    public void load(SharedPreferences prefs) {
        this.prefs = prefs;
        // The first entry of the currency_symbols array.
        currencyCode = prefs.getString("currencyCode", "$");
        defaultPaxCount = prefs.getInt("defaultPaxCount", 1);
        defaultTipPercentage = prefs.getInt("defaultTipPercentage", 15);
        adsEnabled = prefs.getBoolean("adsEnabled", true);
        // Each load adds one to the stored count, so the first launch reads 1 and a second load in
        // the same process reads 2.
        launchCount = prefs.getInt("launchCount", 0) + 1;
        // apply() writes in the background, but the field already holds the new value, so getters
        // never wait on the write.
        prefs.edit().putInt("launchCount", launchCount).apply();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        prefs.edit().putString("currencyCode", currencyCode).apply();
    }

    public int getDefaultPaxCount() {
        return defaultPaxCount;
    }

    public void setDefaultPaxCount(int defaultPaxCount) {
        this.defaultPaxCount = defaultPaxCount;
        prefs.edit().putInt("defaultPaxCount", defaultPaxCount).apply();
    }

    public int getDefaultTipPercentage() {
        return defaultTipPercentage;
    }

    public void setDefaultTipPercentage(int defaultTipPercentage) {
        this.defaultTipPercentage = defaultTipPercentage;
        prefs.edit().putInt("defaultTipPercentage", defaultTipPercentage).apply();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Flips the flag rather than setting it, so two calls restore the starting state.
     */
    public void toggleAds() {
        adsEnabled = !adsEnabled;
        prefs.edit().putBoolean("adsEnabled", adsEnabled).apply();
    }

    public int getLaunchCount() {
        return launchCount;
    }
}
