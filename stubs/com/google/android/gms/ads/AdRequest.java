// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
// a load answers later on the main looper, loaded when the id has the form of an ad unit id
// ("ca-app-pub-<digits>/<digits>", capital letters such as X standing for digits), failed with
// code 1 otherwise, as the real service refuses an app id ("...~...") or an empty one.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * The real AdRequest has no such method; here AdView and InterstitialAd both use it to answer
     * their loads.
     */
    static void answer(final String adUnitId, final Runnable onLoaded, final Runnable onFailed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && adUnitId.matches("ca-app-pub-[0-9A-Z]+/[0-9A-Z]+")) {
                    onLoaded.run();
                } else {
                    onFailed.run();
                }
            }
        });
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
