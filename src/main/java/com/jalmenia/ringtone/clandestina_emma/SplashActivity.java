/*
 * Shows the splash layout, then after AdConfig.adDelayMillis starts MainActivity and finishes
 * itself, so the splash does not stay on the back stack.
 */
package com.jalmenia.ringtone.clandestina_emma;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;

/**
 * The launcher screen: shows the app name, then opens MainActivity after AdConfig.adDelayMillis
 * and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread, so run() executes on the UI thread once the delay has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, AdConfig.adDelayMillis);
    }
}
