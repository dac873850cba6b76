/*
 * Wraps a private SharedPreferences file named from the package name plus "_preferences", the same
 * file the tests open through AppTestSupport.store(). The three display switches can only be read
 * here, while apps-panel visibility, a play counter and a list position each have a getter and a
 * setter. Every setter writes with apply().
 */
package com.jalmenia.ringtone.clandestina_emma.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its default SharedPreferences file. Nothing in the app writes keep
 * screen on, vibrate or countdown, so their defaults rule unless the store already holds a value.
 */
public class Preferences {
    public static final String KEEP_SCREEN_ON = "keep_screen_on";
    public static final String VIBRATE = "vibrate";
    public static final String COUNTDOWN = "countdown";
    public static final String APPS_VISIBLE = "apps_visible";
    public static final String PLAY_COUNT = "play_count";
    public static final String CURRENT_INDEX = "current_index";
    private final SharedPreferences store;

    public Preferences(Context context) {
        this.store = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * When a key has never been stored, vibration and the apps panel default to on, and keep
     * screen on and countdown default to off.
     */
    public boolean isKeepScreenOn() {
        return store.getBoolean(KEEP_SCREEN_ON, false);
    }

    public boolean isVibrateEnabled() {
        return store.getBoolean(VIBRATE, true);
    }

    public boolean isCountdownEnabled() {
        return store.getBoolean(COUNTDOWN, false);
    }

    public boolean isAppsVisible() {
        return store.getBoolean(APPS_VISIBLE, true);
    }

    public void setAppsVisible(boolean appsVisible) {
        store.edit().putBoolean(APPS_VISIBLE, appsVisible).apply();
    }

    public int getPlayCount() {
        return store.getInt(PLAY_COUNT, 0);
    }

    public void setPlayCount(int playCount) {
        // apply() returns before the write reaches disk, but later reads through the same
        // SharedPreferences object see the new value at once.
        store.edit().putInt(PLAY_COUNT, playCount).apply();
    }

    public int getCurrentIndex() {
        return store.getInt(CURRENT_INDEX, 0);
    }

    public void setCurrentIndex(int currentIndex) {
        store.edit().putInt(CURRENT_INDEX, currentIndex).apply();
    }
}
