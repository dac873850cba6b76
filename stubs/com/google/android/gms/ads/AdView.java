// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a loaded banner is a
// plain bar with the word "Ad". See AdRequest for how a load is answered.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The size is ignored in this stub, while the real AdView uses it to size the banner.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    TextView bar = new TextView(getContext());
                    bar.setText("Ad");
                    bar.setGravity(Gravity.CENTER);
                    bar.setBackgroundColor(Color.LTGRAY);
                    bar.setTextColor(Color.BLACK);
                    bar.setPadding(0, 24, 0, 24);
                    addView(bar);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * This only drops the listener, so an answer still queued on the main looper can add the bar
     * but reaches no listener.
     */
    public void destroy() {
        adListener = null;
    }
}
