package com.jalmenia.ringtone.clandestina_emma.application;

import a.n.a_2;
import a.n.b_2;

import android.content.Context;

import b.a.a.o;
import b.a.a.w.n;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;
import com.jalmenia.ringtone.clandestina_emma.utils.FontUtils;

/**
 * getInstance returns null until onCreate has stored this instance.
 */
public class StarterApplication extends b_2 {
    public static final String TAG = StarterApplication.class.getSimpleName();
    private static StarterApplication instance;
    private o requestQueue;

    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public o getRequestQueue() {
        // The queue is built lazily on first use, from the application context, and then reused.
        if (this.requestQueue == null) {
            this.requestQueue = n.a(getApplicationContext());
        }
        return this.requestQueue;
    }

    public <T> void addToRequestQueue(b.a.a.n<T> request) {
        // Every request gets the same tag, the class simple name, before it is queued.
        request.b(TAG);
        getRequestQueue().a(request);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.d(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FontUtils.overrideFont(this, "SERIF", "fonts/Mali-Regular.ttf");
        ConsentInformation consentInformation = ConsentInformation.a(this);

        // Consent is requested for the single publisher id. Both callbacks are empty, so the
        // result is neither stored nor acted on here.
        consentInformation.a(new String[] { AdConfig.publisherId }, new ConsentInfoUpdateListener() {
            @Override
            public void a(String str) { }

            @Override
            public void a(ConsentStatus consentStatus) { }
        });
    }
}
