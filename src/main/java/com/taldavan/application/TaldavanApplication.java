/*
 * Application subclass that sets up shared state, analytics, billing and the Facebook SDK at start
 * and exposes itself as a static instance.
 */
package com.taldavan.application;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.taldavan.R;
import com.taldavan.model.SharedData;

public final class TaldavanApplication extends MultiDexApplication {

    private Tracker mTracker;

    private static TaldavanApplication sInstance;

    private SharedData mSharedData;

    /**
     * Preferences are read before prepareSharedData picks the first available pack. sInstance is
     * set last, so any code run during these steps that calls getInstance, such as BackendConfig
     * or CommandParser, would see null.
     */
    public void onCreate() {
        super.onCreate();
        Common.readSharedPreference(this);
        prepareSharedData();
        prepareTracker();
        BillingData billingData = new BillingData(this);
        billingData.initBilling();
        prepareFb();
        sInstance = this;
    }

    private void prepareFb() {
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    private void prepareTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Dispatches queued hits every 5 seconds and logs verbosely, and the tracker also collects
        // the advertising ID.
        analytics.setLocalDispatchPeriod(5);
        analytics.getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        mTracker = analytics.newTracker(R.xml.global_tracker);
        mTracker.enableAdvertisingIdCollection(true);
    }

    private void prepareSharedData() {
        mSharedData = new SharedData();
        mSharedData.setActivePack(Common.getFirstAvailablePack());
    }

    public synchronized Tracker getTracker() {
        return mTracker;
    }

    public static TaldavanApplication getInstance() {
        return sInstance;
    }

    public SharedData getSharedData() {
        return mSharedData;
    }
}
