/*
 * Sets up services for the whole process when the app starts. attachBaseContext installs MultiDex
 * before anything else runs. onCreate stores the instance for getInstance, replaces the SERIF font
 * with an asset font, and asks the consent SDK to refresh its status for AdConfig.publisherId.
 * getRequestQueue creates a single Volley queue the first time it is called.
 */
package com.jalmenia.ringtone.clandestina_emma.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;
import com.jalmenia.ringtone.clandestina_emma.utils.FontUtils;

public class StarterApplication extends MultiDexApplication {
    public static final String TAG = StarterApplication.class.getSimpleName();
    /**
     * This is only set in onCreate, so getInstance returns null before the application has been
     * created.
     */
    private static StarterApplication instance;
    private RequestQueue requestQueue;

    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            // The queue is built from the application context, so it is not tied to any activity's
            // lifetime.
            this.requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Every queued request shares TAG, which lets RequestQueue.cancelAll(TAG) cancel all of
        // them together.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FontUtils.overrideFont(this, "SERIF", "fonts/Mali-Regular.ttf");
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        // Both callbacks are empty, so neither success nor failure changes anything in this class.
        consentInformation.requestConsentInfoUpdate(new String[] { AdConfig.publisherId }, new ConsentInfoUpdateListener() {
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) { }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) { }
        });
    }
}
