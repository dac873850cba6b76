/*
 * Tests the sound list and playback in MainActivity: row content and colours, play and stop,
 * switching rows, repeat, seeking, playlist mode, the back key, drag-to-reorder, the per-row
 * settings panel and the stored settings. Each test starts a fresh activity and advances the
 * paused main looper with idle, so that timers and progress updates run. Sound lengths come from
 * the 5000 ms media info set in AppTestSupport.
 */
package com.jalmenia.ringtone.clandestina_emma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.ringtone.clandestina_emma.settings.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListAndPlaybackTest extends AppTestSupport {

    private static int imageOf(View view) {
        // Returns the resource id Robolectric recorded for the image's drawable, so icons can be
        // compared as ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int cardColour(MainActivity main, int position) {
        // CardView keeps its background as a ColorStateList, and its default colour is the one
        // shown.
        return ((CardView) row(main, position)).getCardBackgroundColor().getDefaultColor();
    }

    private static String title(MainActivity main) {
        // Reads the toolbar title, which the tests expect to show the playing sound's title, or
        // label_main when nothing is playing.
        return text(main.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    private static void back(MainActivity main) {
        // Sends a key-down and then a key-up, as a real key press arrives, so handlers that act on
        // either event see it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** A long press on the first row, then a drag down to the last one, as a finger does it. */
    private static void dragFirstRowToLast(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvAudios);
        View first = row(main, 0);
        View last = row(main, 2);
        float x = first.getWidth() / 2f;
        float from = first.getTop() + first.getHeight() / 2f;
        // Aims 10 px below the last row's centre, so the drag fully crosses that row.
        float to = last.getTop() + last.getHeight() / 2f + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Holding for 1000 ms of looper time lets the long-press timeout pass, which starts the
        // drag.
        idle(1000);
        for (int step = 1; step <= 20; step++) {
            // Makes 20 moves, each one 1/20 of the distance and 50 ms apart, so the drag helper
            // sees steady motion and swaps rows as the finger passes them.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 20, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // The final idle lets the drop animation and any list updates finish before the assertions
        // run.
        idle(1000);
    }

    @Test
    public void listShowsEachSoundWithItsTitleAuthorCoverAndCardColour() throws InterruptedException {
        MainActivity main = startMain();
        // Glide decodes the covers off the main thread.
        waitFor(() -> ((ImageView) row(main, 0).findViewById(R.id.ivRingtone)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) row(main, 1).findViewById(R.id.ivRingtone)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Low Tone", text(row(main, 0), R.id.tvTitle));
        assertEquals("Middle Tone", text(row(main, 1), R.id.tvTitle));
        // The third sound has no title, so its row shows title_audio_if_null followed by its
        // number, 3.
        assertEquals(main.getString(R.string.title_audio_if_null) + " 3", text(row(main, 2), R.id.tvTitle));
        assertEquals("Emma", text(row(main, 0), R.id.tvAuthor));
        // The second row's author line is hidden entirely, not left blank.
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.tvAuthor).getVisibility());
        // assets/images/cover1.png is solid purple, the cover_audio drawable solid blue.
        assertEquals(0xff6a1b9a, ((BitmapDrawable) ((ImageView) row(main, 0).findViewById(R.id.ivRingtone)).getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(0xff1565c0, ((BitmapDrawable) ((ImageView) row(main, 1).findViewById(R.id.ivRingtone)).getDrawable()).getBitmap().getPixel(1, 1));
        // Positions 0 and 2 share audio_card_odd_bg and position 1 takes audio_card_even_bg.
        int odd = ContextCompat.getColor(main, R.color.audio_card_odd_bg);
        assertEquals(odd, cardColour(main, 0));
        assertEquals(ContextCompat.getColor(main, R.color.audio_card_even_bg), cardColour(main, 1));
        assertEquals(odd, cardColour(main, 2));
    }

    @Test
    public void playShowsTheSoundAndCountsUpAndTheSameButtonStopsIt() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibPlay);
        assertEquals("Low Tone", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerSB).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertEquals(R.drawable.ic_stop_24dp, imageOf(row(main, 0).findViewById(R.id.ibPlay)));
        assertEquals(ContextCompat.getColor(main, R.color.audio_card_selected_bg), cardColour(main, 0));
        // After 2000 ms of looper time the progress reads 00:02, the elapsed minutes and seconds.
        idle(2000);
        assertEquals("00:02", text(main.findViewById(R.id.containerSB), R.id.tvProgress));

        // Tapping the playing row's button again stops playback, releases the player to null and
        // restores the idle screen.
        tap(main, 0, R.id.ibPlay);
        assertEquals(main.getString(R.string.label_main), title(main));
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());
        assertNull(main.player);
        assertEquals(R.drawable.ic_play_arrow_24dp, imageOf(row(main, 0).findViewById(R.id.ibPlay)));
    }

    @Test
    public void anotherRowSwitchesPlaybackAndAnEndedSoundResetsAll() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibPlay);
        idle(1000);
        tap(main, 1, R.id.ibPlay);
        assertEquals("Middle Tone", title(main));
        assertEquals(R.drawable.ic_play_arrow_24dp, imageOf(row(main, 0).findViewById(R.id.ibPlay)));
        assertEquals(R.drawable.ic_stop_24dp, imageOf(row(main, 1).findViewById(R.id.ibPlay)));
        // Starting row 1 replaced row 0's playback, and row 0's button went back to the play icon.
        assertTrue(main.player.isPlaying());

        // Idling 200 ms past the 5000 ms length lets the completion callback run, which resets the
        // screen the same way a stop does.
        idle(SOUND_MILLIS + 200);
        assertEquals(main.getString(R.string.label_main), title(main));
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_24dp, imageOf(row(main, 1).findViewById(R.id.ibPlay)));
    }

    @Test
    public void repeatLoopsThePlayingSoundAndTogglesBack() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibPlay);
        View repeat = main.findViewById(R.id.ibRepeat);
        repeat.performClick();
        // Each click flips MediaPlayer looping and shows a matching custom toast and icon.
        assertTrue(main.player.isLooping());
        assertEquals(main.getString(R.string.repeat_on), latestToast());
        assertEquals(R.drawable.ic_repeat_24dp_selected, imageOf(repeat));
        repeat.performClick();
        assertFalse(main.player.isLooping());
        assertEquals(main.getString(R.string.repeat_off), latestToast());
        assertEquals(R.drawable.ic_repeat_24dp, imageOf(repeat));
    }

    @Test
    public void releasingTheSeekBarMovesPlaybackThere() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibPlay);
        SeekBar seekBar = main.findViewById(R.id.sbTime);
        // The bar's maximum equals the sound length in milliseconds.
        assertEquals(SOUND_MILLIS, seekBar.getMax());
        seekBar.setProgress(3000);
        // setProgress alone does not end a touch, so the test calls onStopTrackingTouch itself;
        // that is where the app seeks to the bar's position, here 3000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(3000, main.player.getCurrentPosition());
    }

    @Test
    public void playlistNumbersTheTitlesPlaysOnInOrderAndStopsAfterTheLast() {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rvAudios);
        View playlist = main.findViewById(R.id.ibPlaylist);
        playlist.performClick();
        idle(0);
        assertEquals(main.getString(R.string.playlist_on), latestToast());
        assertEquals("1. Low Tone", text(row(main, 0), R.id.tvTitle));
        assertEquals("2. Middle Tone", text(row(main, 1), R.id.tvTitle));
        // Playlist mode removes the list's one item decoration, and it comes back when the mode is
        // switched off.
        assertEquals(0, list.getItemDecorationCount());

        tap(main, 0, R.id.ibPlay);
        assertEquals("Low Tone", title(main));
        // Repeat is not offered while the playlist runs.
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        // Each idle of 5200 ms ends one sound and starts the next in list order; after the third
        // sound the playlist stops and the screen resets.
        idle(SOUND_MILLIS + 200);
        assertEquals("Middle Tone", title(main));
        assertEquals(R.drawable.ic_stop_24dp, imageOf(row(main, 1).findViewById(R.id.ibPlay)));
        idle(SOUND_MILLIS + 200);
        assertEquals(main.getString(R.string.title_audio_if_null) + " 3", title(main));
        idle(SOUND_MILLIS + 200);
        assertEquals(main.getString(R.string.label_main), title(main));
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());

        playlist.performClick();
        idle(0);
        assertEquals(main.getString(R.string.playlist_off), latestToast());
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertEquals("Low Tone", text(row(main, 0), R.id.tvTitle));
        assertEquals(1, list.getItemDecorationCount());
    }

    @Test
    public void backInPlaylistModeOnlyLeavesIt() {
        MainActivity main = startMain();
        main.findViewById(R.id.ibPlaylist).performClick();
        idle(0);
        tap(main, 0, R.id.ibPlay);
        // Back in playlist mode switches the mode off and stops playback but keeps the activity
        // open.
        back(main);
        assertFalse(MainActivity.playlistMode);
        assertEquals(main.getString(R.string.playlist_off), latestToast());
        assertEquals(main.getString(R.string.label_main), title(main));
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertNull(main.player);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOutsidePlaylistModeStopsPlaybackAndReturnsToSplash() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibPlay);
        // Outside playlist mode, back releases the player, starts SplashActivity and finishes this
        // activity.
        back(main);
        assertNull(main.player);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void dragMovesTheItemAndRenumbersExceptInPlaylistMode() {
        MainActivity main = startMain();
        dragFirstRowToLast(main);
        // Dragging row 0 below row 2 leaves the static list as Middle Tone, the untitled sound,
        // Low Tone, and renumbers every item's order number 1 to 3 by position.
        assertEquals("Middle Tone", MainActivity.audios.get(0).getTitle());
        assertEquals("Low Tone", MainActivity.audios.get(2).getTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, MainActivity.audios.get(i).getOrderNumber());
        }
        assertEquals("Low Tone", text(row(main, 2), R.id.tvTitle));

        main.findViewById(R.id.ibPlaylist).performClick();
        idle(0);
        // In playlist mode the same drag leaves the order unchanged, and the titles keep their
        // numbers.
        dragFirstRowToLast(main);
        assertEquals("Middle Tone", MainActivity.audios.get(0).getTitle());
        assertEquals("1. Middle Tone", text(row(main, 0), R.id.tvTitle));
    }

    @Test
    public void settingsButtonOpensAndClosesTheRowPanel() {
        MainActivity main = startMain();
        tap(main, 1, R.id.ibSettings);
        assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.containerSettings).getVisibility());
        assertEquals(R.drawable.ic_settings_24dp_selected, imageOf(row(main, 1).findViewById(R.id.ibSettings)));
        // Opening one row's panel leaves the other rows' panels closed.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.containerSettings).getVisibility());
        tap(main, 1, R.id.ibSettings);
        assertEquals(View.GONE, row(main, 1).findViewById(R.id.containerSettings).getVisibility());
        assertEquals(R.drawable.ic_settings_16dp, imageOf(row(main, 1).findViewById(R.id.ibSettings)));
    }

    @Test
    public void storedSettingsRuleScreenVibrationAndCountdown() {
        MainActivity plain = startMain();
        Vibrator vibrator = (Vibrator) plain.getSystemService(Context.VIBRATOR_SERVICE);
        // keep_screen_on defaults to false, so the window flag starts clear.
        assertEquals(0, plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tap(plain, 0, R.id.ibSettings);
        // With vibrate at its default of true, tapping a row's settings button vibrates for 5 ms.
        assertEquals(5, shadowOf(vibrator).getMilliseconds());
        plain.finish();

        // commit() writes synchronously, so the next activity reads these values.
        store().edit().putBoolean(Preferences.KEEP_SCREEN_ON, true).putBoolean(Preferences.VIBRATE, false)
                .putBoolean(Preferences.COUNTDOWN, true).commit();
        // Clears the recorded vibration, so the later check sees only what the second activity
        // did.
        shadowOf(vibrator).reset();
        MainActivity main = startMain();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tap(main, 0, R.id.ibPlay);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        idle(2000);
        // With countdown on, the progress shows the time remaining: 5 s minus 2 s elapsed gives
        // 00:03.
        assertEquals("00:03", text(main.findViewById(R.id.containerSB), R.id.tvProgress));
    }
}
