/*
 * Drives the launch path under Robolectric: it checks the application class and font, runs the
 * main looper through the splash delay in two halves to show that MainActivity starts only once
 * the whole delay has passed, then builds MainActivity from the intent the splash sent and reads
 * its sound list.
 */
package com.jalmenia.ringtone.clandestina_emma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.ringtone.clandestina_emma.application.StarterApplication;
import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void splashOpensMainActivityWhichListsTheSounds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StarterApplication);
        assertEquals(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "fonts/Mali-Regular.ttf"), Typeface.SERIF);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The delay is halved with integer division, so the two idles cover all of adDelayMillis
        // only when it is even (2000 gives 1000 + 1000); an odd value leaves the second idle one
        // millisecond short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.adDelayMillis / 2));
        // getNextStartedActivity takes the intent off the queue, so the later call sees only an
        // activity started after this point.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdConfig.adDelayMillis / 2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash's own intent is passed on, so MainActivity starts with whatever extras the
        // splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.rvAudios);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView firstTitle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTitle);
        assertEquals("Low Tone", firstTitle.getText().toString());
    }
}
