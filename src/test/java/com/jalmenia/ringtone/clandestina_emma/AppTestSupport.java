/*
 * Base class for the Robolectric tests that drive MainActivity. Before each test it empties
 * MainActivity's static lists and playlist flag, because static state would otherwise carry over
 * between tests. It also blanks the apps URL and makes every media source report the same length.
 * The helpers then start the activity, find and tap list rows, advance the paused main looper, and
 * read view and toast text.
 */
package com.jalmenia.ringtone.clandestina_emma;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared set-up for tests that drive MainActivity: static state reset, 5 s sounds, no apps server. */
public abstract class AppTestSupport {
    static final int SOUND_MILLIS = 5000;

    @Before
    public void resetStaticState() {
        MainActivity.audios.clear();
        MainActivity.apps.clear();
        MainActivity.playlistMode = false;
        AdConfig.appsJsonUrl = "";
        // MediaInfo(SOUND_MILLIS, 0) makes every prepared player report a 5000 ms duration and no
        // preparation delay, which the playback tests rely on when they idle past SOUND_MILLIS.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
    }

    static SharedPreferences store() {
        // Opens the same file name that Preferences uses; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rvAudios);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // line throws NullPointerException for a position that is off screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(MainActivity main, int position, int viewId) {
        row(main, position).findViewById(viewId).performClick();
        // Idling for zero time runs the main-thread work the click posted without moving the clock
        // forward.
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until work done off it (Glide, Volley) has come back, for 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Sleeping lets background threads finish their work, and the idle then runs the callbacks
        // they posted to the main looper. On timeout the loop ends silently, so the caller's own
        // asserts report the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
    }

    static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    /** The text of the latest toast, plain or the app's custom one. */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast.getView() != null) {
            return text(toast.getView(), R.id.tvToast);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
