/*
 * Holds the set of backend URLs the app talks to, loaded from string resources, as a lazily
 * created singleton. setVersion picks either the main or the reserve set of resource strings and
 * overwrites all five URL fields at once. The getters return whatever set was last loaded, so a
 * switch affects every later caller that reads them.
 */
package com.taldavan;

import android.content.Context;
import android.util.Log;

import com.taldavan.application.TaldavanApplication;

/**
 * Hold the backend configuration
 */
public final class BackendConfig {

    // Major backend version
    public static final int VERSION_MAIN = 1;
    // Mirror for backend
    public static final int VERSION_RESERVE = 2;

    // Make a singleton
    private static BackendConfig instance;

    /**
     * Lazily creates the instance from TaldavanApplication.getInstance(), so it must not be first
     * called before TaldavanApplication.onCreate has set that instance.
     */
    public static BackendConfig getInstance() {
        if (instance == null) {
            instance = new BackendConfig(TaldavanApplication.getInstance());
        }
        return instance;
    }

    /**
     * Application context, kept so that setVersion can read resources again on each switch between
     * sets.
     */
    private final Context mContext;

    private int mVersion;
    private String mAnimationServerUrl;
    private String mToonCdnUrl;
    private String mToonLogsUrl;
    private String mToonVersionUrl;
    private String mToonAbuseFilterUrl;

    private BackendConfig(Context context) {
        this.mContext = context;
        // Main version is default
        setVersion(VERSION_MAIN);
    }

    /**
     * Reloads all five URLs for the chosen set. A value other than VERSION_MAIN or VERSION_RESERVE
     * is still stored in mVersion but leaves the URLs from the previous set in place.
     */
    public void setVersion(int version) {
        Log.e("version", Integer.toString(version));
        this.mVersion = version;
        switch (mVersion) {
            case VERSION_MAIN:
                mAnimationServerUrl = mContext.getResources().getString(R.string.animation_server_url);
                mToonCdnUrl = mContext.getResources().getString(R.string.toon_cdn_url);
                mToonLogsUrl = mContext.getResources().getString(R.string.toon_logs_url);
                mToonVersionUrl = mContext.getResources().getString(R.string.toon_versions);
                mToonAbuseFilterUrl = mContext.getResources().getString(R.string.toon_abuse_filter_url);
                break;
            case VERSION_RESERVE:
                mAnimationServerUrl = mContext.getResources().getString(R.string.reserve_animation_server_url);
                mToonCdnUrl = mContext.getResources().getString(R.string.reserve_toon_cdn_url);
                mToonLogsUrl = mContext.getResources().getString(R.string.reserve_toon_logs_url);
                mToonVersionUrl = mContext.getResources().getString(R.string.reserve_toon_versions);
                mToonAbuseFilterUrl = mContext.getResources().getString(R.string.reverse_toon_abuse_filter_url);
                break;
        }
    }

    /**
     * Returns the constant last passed to setVersion, even one that matched neither case.
     */
    public int getVersion() {
        return mVersion;
    }

    public String getAnimationServerUrl() {
        return mAnimationServerUrl;
    }

    public String getToonCdnUrl() {
        return mToonCdnUrl;
    }

    public String getToonLogsUrl() {
        return mToonLogsUrl;
    }

    public String getToonVersionUrl() {
        return mToonVersionUrl;
    }

    public String getToonAbuseFilterUrl() {
        return mToonAbuseFilterUrl;
    }
}
