/*
 * Plays a bundled set of audio clips and lets the user set any of them as the phone's ringtone,
 * alarm or notification sound. It also shows banner and interstitial ads and a fetched list of
 * promoted apps. onCreate builds the clip list from parallel string-array resources into the
 * static audios list, wires the adapters and buttons to this activity and, when ads are enabled,
 * starts ad and app loading. Row taps come back through onRingtoneAction, which plays a clip
 * through stopPlayback then startPlayback, toggles its settings panel, or, after permission checks
 * and a confirm dialog, copies the raw resource to storage and registers it with MediaStore in
 * applyAsRingtone. A single MediaPlayer field is released and rebuilt for each clip, a 100 ms
 * handler loop mirrors its position into the seek bar and time label, and in playlist mode the
 * completion listener advances using the index kept in Preferences.
 */
package com.jalmenia.ringtone.clandestina_emma;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.jalmenia.ringtone.clandestina_emma.adapters.AppListAdapter;
import com.jalmenia.ringtone.clandestina_emma.adapters.RingtoneAdapter;
import com.jalmenia.ringtone.clandestina_emma.application.StarterApplication;
import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;
import com.jalmenia.ringtone.clandestina_emma.settings.Preferences;
import com.jalmenia.ringtone.clandestina_emma.model.AppItem;
import com.jalmenia.ringtone.clandestina_emma.model.RingtoneItem;
import com.jalmenia.ringtone.clandestina_emma.touch.ItemTouchCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons, row-action listener for the ringtone adapter,
 * click listener for the promoted-apps adapter and seek-bar listener. The clip and app lists and
 * the current clip are static, so they outlive a recreated instance within the same process.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, RingtoneAdapter.OnRingtoneActionListener, AppListAdapter.OnAppClickListener, SeekBar.OnSeekBarChangeListener {

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, such as the plain and
        // selected button icons, on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts as an unprepared instance; the first play tap releases it through stopPlayback and
     * startPlayback builds a new one, so after stopPlayback this field is null until startPlayback
     * runs.
     */
    public MediaPlayer player = new MediaPlayer();
    /**
     * Filled by fetchApps; being static, a recreated activity reuses these entries instead of
     * fetching again.
     */
    public static ArrayList<AppItem> apps = new ArrayList<>();
    /**
     * Replaced in onCreate by loadAudios; indexes into it are adapter positions and also the
     * current index stored in Preferences for playlist mode.
     */
    public static ArrayList<RingtoneItem> audios = new ArrayList<>();
    /**
     * Static so the mode survives activity recreation; while true the drag helper is detached and
     * the completion listener moves on to the next clip.
     */
    public static boolean playlistMode = false;
    private RingtoneAdapter audiosAdapter;
    private LinearLayoutManager audiosLayoutManager;
    /**
     * The clip the player was last set up for; set to null when a clip finishes, which makes
     * stopPlayback do nothing until a clip is chosen again.
     */
    private static RingtoneItem currentAudio;
    private InterstitialAd interstitialAd;
    private AppListAdapter appsAdapter;
    private RelativeLayout seekBarContainer;
    private RelativeLayout appsContainer;
    /**
     * Created during construction on the main thread, so posted progress updates run where views
     * may be changed.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted update, which is the one stopPlayback and onDestroy
     * remove.
     */
    private Runnable progressUpdater;
    /**
     * Formats each time field with at least two English digits and no grouping, so 5 becomes "05"
     * and 125 stays "125".
     */
    private NumberFormat timeFormat;
    private RecyclerView appsList;
    private RecyclerView audiosList;
    /**
     * Detached while playlist mode is on so rows cannot be dragged or swiped during sequential
     * playback.
     */
    private ItemTouchHelper itemTouchHelper;
    private FloatingActionButton fab;
    private RelativeLayout mainContainer;
    /**
     * Persistent settings: countdown, vibration, screen-on, apps visibility, play count and the
     * current playlist index.
     */
    private Preferences preferences;
    private ImageButton repeatButton;
    private SeekBar timeSeekBar;
    private ImageButton playlistButton;
    private ImageButton appsButton;
    private Vibrator vibrator;
    private TextView progressView;
    private TextView titleView;
    /**
     * Created only when a primary ad unit id is configured; the lifecycle methods check it for
     * null.
     */
    private AdView adView;

    /**
     * Runs a polling loop: each call posts a new runnable 100 ms later, and that runnable first
     * calls this method again and then writes the time label. The loop ends on the first call
     * where the player is no longer playing, because nothing is posted then.
     */
    private void updateProgress() {
        if (player.isPlaying()) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    // Leaves the label unchanged during the last second, so for a 30,000 ms clip
                    // at 29,200 ms the previous text stays.
                    if (player.getCurrentPosition() < player.getDuration() && player.getDuration() - player.getCurrentPosition() > 999) {
                        // Countdown shows the time remaining: a duration of 30,000 and position of
                        // 12,400 give 17,600 ms, shown as "00:17".
                        if (preferences.isCountdownEnabled()) {
                            // The format is chosen by total duration: below 3,600,000 ms it is
                            // mm:ss, otherwise an hour field is added, so 3,725,000 ms reads
                            // "01:02:05".
                            if (player.getDuration() < (60 * 60 * 1000)) {
                                progressView.setText(String.format("%s:%s", timeFormat.format(getMinutesPart(player.getDuration() - player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getDuration() - player.getCurrentPosition()))));
                            } else {
                                progressView.setText(String.format("%s:%s:%s", timeFormat.format(toHours(player.getDuration() - player.getCurrentPosition())), timeFormat.format(getMinutesPart(player.getDuration() - player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getDuration() - player.getCurrentPosition()))));
                            }
                        } else {
                            // Shows elapsed time instead of remaining, with the same format choice
                            // by total duration.
                            if (player.getDuration() < (60 * 60 * 1000)) {
                                progressView.setText(String.format("%s:%s", timeFormat.format(getMinutesPart(player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getCurrentPosition()))));
                            } else {
                                progressView.setText(String.format("%s:%s:%s", timeFormat.format(toHours(player.getCurrentPosition())), timeFormat.format(getMinutesPart(player.getCurrentPosition())), timeFormat.format(getSecondsPart(player.getCurrentPosition()))));
                            }
                        }
                    }
                }
            };
            // Progress is in milliseconds because startPlayback gave the seek bar the duration as
            // its maximum.
            timeSeekBar.setProgress(player.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Sets up the banner ad and the promoted-apps list, each only when its config string is
     * non-empty. It uses appsList, appsButton and appsContainer, so onCreate calls it after
     * finding those views.
     */
    private void initAdsAndApps() {
        if (!AdConfig.primaryAdUnitId.equals("")) {
            final RelativeLayout adContainer = findViewById(R.id.containerAds);
            // The banner is built in code and added to the ads container with the smart banner
            // size.
            adView = new AdView(this);
            adView.setAdUnitId(AdConfig.primaryAdUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            adContainer.addView(adView);
            AdRequest request;
            // Non-personalized ads when consent requires it
            if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                // The extra goes in through the AdMob adapter's network bundle; any other consent
                // state falls to the plain request below.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                request = builder.build();
            } else {
                request = new AdRequest.Builder().build();
            }
            adView.loadAd(request);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed load hides the whole container so no empty banner space remains; a
                    // later load or open shows it again.
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
        // An empty list triggers a fetch; a non-empty one is left from an earlier fetch in this
        // process and is shown again with the visibility the user last chose.
        if (!AdConfig.appsJsonUrl.equals("")) {
            appsList.setHasFixedSize(true);
            appsAdapter = new AppListAdapter(apps, this);
            appsList.setAdapter(appsAdapter);
            appsAdapter.setOnAppClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            appsList.setLayoutManager(layoutManager);
            if (apps.size() <= 0) {
                fetchApps();
            } else {
                if (apps.size() > 0) {
                    appsButton.setVisibility(View.VISIBLE);
                    if (preferences.isAppsVisible()) {
                        appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
                        appsContainer.setVisibility(View.VISIBLE);
                        appsAdapter.notifyDataSetChanged();
                    } else {
                        appsButton.setImageResource(R.drawable.ic_apps_24dp);
                        appsContainer.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With no URL configured, both the toggle button and the list stay hidden.
            appsButton.setVisibility(View.GONE);
            appsContainer.setVisibility(View.GONE);
        }
    }

    // Shows the interstitial on every sixth playback
    private void incrementPlayCount() {
        // The counter is stored in Preferences, so it carries across launches: counts 5 and 11
        // show nothing, 6 and 12 show the ad if one has loaded.
        preferences.setPlayCount(preferences.getPlayCount() + 1);
        if (preferences.getPlayCount() % 6 == 0) {
            // If no interstitial has loaded at the sixth count, that chance is skipped and the
            // next one comes at the twelfth.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Does nothing while currentAudio is null, for example after a clip finished outside playlist
     * mode. Otherwise it clears that clip's repeat flag, hides the seek bar, stops and releases
     * the player and nulls the field so startPlayback will build a new one, then cancels the
     * pending progress update.
     */
    private void stopPlayback() {
        if (currentAudio != null) {
            currentAudio.setRepeating(false);
            if (player != null) {
                timeSeekBar.setProgress(0);
                seekBarContainer.setVisibility(View.GONE);
                player.stop();
                player.release();
                player = null;
            }
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Stops playback, restores the default title and returns every row to not playing and not
     * repeating before redrawing the list; used when entering or leaving playlist mode.
     */
    private void resetPlaybackState() {
        stopPlayback();
        if (currentAudio != null) {
            currentAudio.setPlaying(false);
        }
        titleView.setText(getString(R.string.label_main));
        for (int i = 0; i < audios.size(); i++) {
            audios.get(i).setRepeating(false);
            audios.get(i).setPlaying(false);
        }
        audiosAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the promoted apps list into the static apps list and then updates the button and
     * container to match.
     */
    private void fetchApps() {
        // The network country code reported by the telephony service drives the deny_country
        // filter below.
        String countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        // Volley delivers both listeners on the main thread, so they change views directly.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(AdConfig.appsJsonUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A recreated activity may have sent a second request for the shared list.
                        apps.clear();
                        try {
                            // A JSONException, for example from a missing key, ends the loop at
                            // that entry; entries already added stay in the list, and the catch
                            // only hides the container.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = (JSONObject) response.get(i);
                                AppItem item = new AppItem();
                                item.setTitle(object.getString("title"));
                                item.setDescription(object.getString("description"));
                                item.setImageUrl(object.getString("image"));
                                item.setPackageName(object.getString("package"));
                                item.setDenyCountry(object.getString("deny_country"));
                                // Entries lacking a title, description, package name or image are
                                // dropped.
                                if (!item.getTitle().equals("") && !item.getDescription().equals("") && !item.getPackageName().equals("") && !item.getImageUrl().equals("")) {
                                    // The app never lists itself; package names are compared
                                    // without regard to case.
                                    if (!getApplicationContext().getPackageName().equalsIgnoreCase(item.getPackageName())) {
                                        // Kept when the country is unknown or the entry denies no
                                        // country; otherwise kept only if the code is absent from
                                        // deny_country, so a deny_country of "de,at" hides the
                                        // entry on a network reporting "at".
                                        if (countryCode == null || countryCode.equalsIgnoreCase("") || item.getDenyCountry() == null || item.getDenyCountry().equalsIgnoreCase("") || !item.getDenyCountry().contains(countryCode)) {
                                            apps.add(item);
                                        }
                                    }
                                }
                            }
                            // Button and container follow the saved visibility preference only
                            // when at least one entry survived the filters.
                            if (apps.size() > 0) {
                                appsButton.setVisibility(View.VISIBLE);
                                if (preferences.isAppsVisible()) {
                                    appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
                                    appsContainer.setVisibility(View.VISIBLE);
                                    appsAdapter.notifyDataSetChanged();
                                } else {
                                    appsButton.setImageResource(R.drawable.ic_apps_24dp);
                                    appsContainer.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty result hides both the list and its toggle button.
                                appsContainer.setVisibility(View.GONE);
                                appsButton.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            appsContainer.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only hides the list; the toggle button keeps
                        // its current visibility.
                        appsContainer.setVisibility(View.GONE);
                    }
                }
        );
        // Queued on the application-wide request queue held by StarterApplication.
        StarterApplication.getInstance().addToRequestQueue(arrayRequest);
    }

    /**
     * A five-millisecond haptic tick, skipped when the preference is off or no vibrator service
     * was returned.
     */
    private void vibrateTick() {
        if (preferences.isVibrateEnabled()) {
            if (vibrator != null) {
                vibrator.vibrate(5);
            }
        }
    }

    /**
     * Whole hours, truncated: 7,199,999 ms gives 1.
     */
    private int toHours(long millis) {
        return (int) (millis / (1000 * 60 * 60));
    }

    /**
     * Builds one item per entry of audios_files; titles, covers and authors are matched by index
     * and used only when their array is exactly as long as the file array. Color index and order
     * number are one-based, so the first file gets 1 for both.
     */
    private ArrayList<RingtoneItem> loadAudios(Context context) {
        ArrayList<RingtoneItem> items = new ArrayList<>();

        String[] audiosPath = getResources().getStringArray(R.array.audios_files);
        String[] audiosTitle = getResources().getStringArray(R.array.audios_titles);
        String[] audiosCover = getResources().getStringArray(R.array.audios_images);
        String[] audiosAuthor = getResources().getStringArray(R.array.audios_authors);

        for (int i = 0; i < audiosPath.length; i++) {
            RingtoneItem item = new RingtoneItem();
            item.setColorIndex(i + 1);
            item.setOrderNumber(i + 1);
            item.setAudioPath(audiosPath[i]);
            // A missing title, or a title array of another length, gives the title_audio_if_null
            // text followed by a space and the one-based position, so the third file ends in " 3".
            boolean isTitleOk = audiosPath.length == audiosTitle.length && (audiosTitle[i] != null && !audiosTitle[i].equals(""));
            String defaultName = context.getString(R.string.title_audio_if_null);
            item.setTitle(isTitleOk ? audiosTitle[i] : String.format("%s %s", defaultName, i + 1));
            boolean isImageOk = audiosPath.length == audiosCover.length && (audiosCover[i] != null && !audiosCover[i].equals(""));
            // Without a usable cover or author the item keeps whatever RingtoneItem holds by
            // default.
            if (isImageOk) {
                item.setCoverFileName(audiosCover[i]);
            }
            boolean isAuthorOk = audiosPath.length == audiosAuthor.length && (audiosAuthor[i] != null && !audiosAuthor[i].equals(""));
            if (isAuthorOk) {
                item.setAuthor(audiosAuthor[i]);
            }
            items.add(item);
        }
        return items;
    }

    // dest: 201803021 ringtone, 201803022 alarm, 201803023 notification
    private void applyAsRingtone(int dest, RingtoneItem item) {
        // Stays the error text unless the copy and the MediaStore registration both finish; a null
        // item returns without any toast.
        String status = getString(R.string.error);
        if (item != null) {
            File file;
            boolean success = false;
            boolean createFolderSuccess = true;
            // Uses a folder named after the package on mounted external storage, and the app cache
            // directory otherwise.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(), getPackageName());
            } else {
                file = getCacheDir();
            }
            // If mkdirs fails, nothing is copied and the error toast is shown.
            if (!file.exists()) {
                createFolderSuccess = file.mkdirs();
            }
            if (createFolderSuccess) {
                File audioFile = new File(file, item.getAudioPath());
                // An existing copy is reused as it is, so a file left by an earlier apply is not
                // copied again.
                if (!audioFile.exists()) {
                    try {
                        success = audioFile.createNewFile();
                        // The resource is found by name under raw in this package, so audioPath
                        // serves both as the resource name and as the file name.
                        String resourceName = "raw" + File.separator + item.getAudioPath();
                        int resource = getResources().getIdentifier(resourceName, null, getPackageName());
                        try (InputStream in = getResources().openRawResource(resource);
                             OutputStream out = new FileOutputStream(audioFile)) {
                            // Copies in 1,024-byte chunks until read returns 0 or -1;
                            // try-with-resources closes both streams before success is tested.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves success false, so MediaStore is not touched and the
                        // error text is shown. The partial file is removed so a later apply copies
                        // again.
                        audioFile.delete();
                        success = false;
                    }
                } else {
                    success = true;
                }
                if (success) {
                    // Asks the media scanner to index the file, then writes this app's own
                    // MediaStore row for it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioFile)));
                    // Picks the MediaStore audio table that matches the file's path.
                    Uri mUri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
                    ContentValues mValues = new ContentValues();
                    mValues.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                    // The row's title is the file name from audioPath, not the display title of
                    // the item.
                    mValues.put(MediaStore.MediaColumns.TITLE, item.getAudioPath());
                    mValues.put(MediaStore.MediaColumns.SIZE, audioFile.length());
                    mValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                    // Only the flag matching dest is set, using the codes listed above this
                    // method.
                    switch (dest) {
                        case 201803021:
                            mValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            break;
                        case 201803022:
                            mValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            break;
                        case 201803023:
                            mValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            break;
                    }
                    // Removes any earlier row for the same path first, so applying the same clip
                    // twice leaves one row rather than two.
                    getContentResolver().delete(mUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{audioFile.getAbsolutePath()});
                    // The returned URI of the new row is what becomes the system default below.
                    Uri newUri = getContentResolver().insert(mUri, mValues);
                    switch (dest) {
                        case 201803021:
                            // Setting the system default needs write-settings access on API 23 and
                            // up, which ensureWriteSettings checks before the dialog opens.
                            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                            break;
                        case 201803022:
                            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_ALARM, newUri);
                            break;
                        case 201803023:
                            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                            break;
                    }
                    status = getString(R.string.operation_completed_successfully);
                }
            }
            showToast(status);
        }
    }

    /**
     * Minutes within the hour: 3,725,000 ms is 1 hour and 62 whole minutes, and 62 minus 60 gives
     * 2.
     */
    private int getMinutesPart(long millis) {
        int hoursPart = (int) (millis / (1000 * 60 * 60));
        int minutesPart = (int) (millis / (1000 * 60) - (hoursPart * 60));
        return minutesPart;
    }

    /**
     * Any package the PackageManager knows under that name counts as installed; a null name or an
     * unknown one gives false.
     */
    private boolean isPackageInstalled(String packagename) {
        if (packagename != null) {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Seconds within the minute: 3,725,000 ms is 3,725 seconds, minus 3,600 for the hour and 120
     * for two minutes, giving 5.
     */
    private int getSecondsPart(long millis) {
        int hoursPart = (int) (millis / (1000 * 60 * 60));
        int minutesPart = (int) (millis / (1000 * 60) - (hoursPart * 60));
        int secondsPart = (int) (millis / 1000 - (hoursPart * 3600) - (minutesPart * 60));
        return secondsPart;
    }

    /**
     * Shows a long, centred toast built from the custom_toast layout instead of the platform
     * style.
     */
    private void showToast(String message) {
        View bgView = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.customToast));
        TextView toastView = bgView.findViewById(R.id.tvToast);
        toastView.setText(message);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(bgView);
        toast.show();
    }

    /**
     * Returns true below API 23 or when the app may already write system settings. Otherwise it
     * shows an indefinite Snackbar whose action opens the settings screen and returns false, so
     * the caller stops and the user taps the row again after granting access.
     */
    private boolean ensureWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Snackbar snackbar = Snackbar.make(mainContainer, R.string.last_step_permission, Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts the general write-settings screen and then the one for
                                // this package, which ends up on top.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(intent);
                                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
                // The Snackbar's own text view is restyled and allowed five lines so the longer
                // permission text is not cut off.
                TextView tvSnack = snackBarView.findViewById(R.id.snackbar_text);
                tvSnack.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
                tvSnack.setMaxLines(5);
                snackbar.show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is not granted; callers then ask for it and stop.
     */
    private boolean isStoragePermissionMissing() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds a player only when the field is null, so callers run stopPlayback first; currentAudio
     * must be set, since its audioPath names the raw resource. The seek bar maximum becomes the
     * duration in milliseconds.
     */
    private void startPlayback() {
        if (player == null) {
            player = new MediaPlayer();
            try {
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentAudio.getAudioPath(), null, getPackageName()));
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                afd.close();
                seekBarContainer.setVisibility(View.VISIBLE);
                timeSeekBar.setMax(player.getDuration());
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
                toast.show();
            }

            // Buffering percent is shown as the seek bar's secondary progress.
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    timeSeekBar.setSecondaryProgress(percent);
                }
            });
            // Not called while looping is on, since a looping player restarts instead of
            // completing. It resets the UI to its idle state and clears currentAudio; in playlist
            // mode it then repeats the play steps of onRingtoneAction for the next index.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    timeSeekBar.setProgress(0);
                    seekBarContainer.setVisibility(View.GONE);
                    currentAudio.setPlaying(false);
                    audiosAdapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                    currentAudio = null;
                    // In playlist mode continue with the next audio
                    if (playlistMode) {
                        // With five clips, finishing index 2 plays index 3, while finishing index
                        // 4 fails this test and playback ends.
                        if ((preferences.getCurrentIndex() + 1) < audios.size()) {
                            currentAudio = audios.get(preferences.getCurrentIndex() + 1);
                            if (currentAudio != null) {
                                preferences.setCurrentIndex(preferences.getCurrentIndex() + 1);
                                // Releases the finished player so startPlayback, which needs a
                                // null field, builds a new one.
                                stopPlayback();
                                repeatButton.setVisibility(View.VISIBLE);
                                currentAudio.setPlaying(true);
                                titleView.setText(currentAudio.getTitle());
                                startPlayback();
                                if (currentAudio.isRepeating()) {
                                    repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                                } else {
                                    repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                                }
                                // playlistMode is true here, so the repeat button is hidden again
                                // and the playlist icon stays selected.
                                if (playlistMode) {
                                    repeatButton.setVisibility(View.GONE);
                                    playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                                } else {
                                    playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                                }
                                for (int i = 0; i < audios.size(); i++) {
                                    if (i != preferences.getCurrentIndex()) {
                                        audios.get(i).setPlaying(false);
                                    }
                                }
                                audiosAdapter.notifyDataSetChanged();
                                // Scrolls so the row now playing is visible.
                                audiosLayoutManager.scrollToPosition(preferences.getCurrentIndex());
                            }
                        }
                    }
                }
            });
            updateProgress();
        }
    }

    /**
     * Uses request code 1001; onRequestPermissionsResult does nothing, so after answering the user
     * taps the row again.
     */
    private void requestStoragePermission() {
        Snackbar snackBar = Snackbar.make(mainContainer, R.string.permission_storage_ask, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                    }
                });
        snackBar.setActionTextColor(ContextCompat.getColor(this, R.color.snackbar_action_color));
        View snackBarView = snackBar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg));
        TextView tvSnack = snackBarView.findViewById(R.id.snackbar_text);
        tvSnack.setTextColor(ContextCompat.getColor(this, R.color.snackbar_text_color));
        tvSnack.setMaxLines(5);
        snackBar.show();
    }

    /**
     * Dispatches on the id of the tapped view in row position: play toggles playback, settings
     * toggles the row's panel, and the three containers set the clip as ringtone, alarm or
     * notification after checks and a confirm dialog. Only the play and settings branches reach
     * the redraw at the end; the others return.
     */
    @Override
    public void onRingtoneAction(final int position, View view) {
        if (audios.get(position) != null) {
            if (view.getId() == R.id.ibPlay) {
                // Counts every play-button tap, including one that stops the clip already playing.
                incrementPlayCount();
                vibrateTick();
                currentAudio = audios.get(position);
                // Saving the tapped position lets a later completion in playlist mode continue
                // from this row.
                preferences.setCurrentIndex(position);
                // Stops whatever was playing before the flag is read, so the tapped clip is either
                // turned off, if it was playing, or started fresh.
                stopPlayback();
                if (currentAudio.isPlaying()) {
                    currentAudio.setPlaying(false);
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                } else {
                    repeatButton.setVisibility(View.VISIBLE);
                    currentAudio.setPlaying(true);
                    titleView.setText(currentAudio.getTitle());
                    startPlayback();
                    if (currentAudio.isRepeating()) {
                        repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                    } else {
                        repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                    }
                    if (playlistMode) {
                        repeatButton.setVisibility(View.GONE);
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                    } else {
                        playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                    }
                }
                // Clears repeat on every row, including the one just started, and the playing flag
                // on every other row, so at most one row shows as playing.
                for (int i = 0; i < audios.size(); i++) {
                    audios.get(i).setRepeating(false);
                    if (i != position) {
                        audios.get(i).setPlaying(false);
                    }
                }
            } else if (view.getId() == R.id.ibSettings) {
                vibrateTick();
                if (audios.get(position).isSettingsOpen()) {
                    audios.get(position).setSettingsOpen(false);
                } else {
                    audios.get(position).setSettingsOpen(true);
                }
            } else if (view.getId() == R.id.containerRingtone) {
                vibrateTick();
                // Storage permission is checked first, then write-settings access; each missing
                // step ends this tap without a dialog.
                if (isStoragePermissionMissing()) {
                    requestStoragePermission();
                    return;
                }
                if (!ensureWriteSettings()) return;
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only the two buttons close the dialog.
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tvDialogConfirm = dialog.findViewById(R.id.tvConfirm);
                Button btnDialogExit = dialog.findViewById(R.id.btnExit);
                Button btnDialogConfirm = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The title inside the message is drawn in the accent color and the rest in the
                // dialog color, one span per character; for a message "Set Rain as ringtone?" and
                // title "Rain", start is 4 and stop is 7.
                String messageConfirm = String.format(getString(R.string.confirm_change_ringtone), audios.get(position).getTitle());
                int start = messageConfirm.indexOf(audios.get(position).getTitle());
                int stop = start + audios.get(position).getTitle().length() - 1;
                char[] messageChars = messageConfirm.toCharArray();
                for (int i = 0; i < messageChars.length; i++) {
                    builder.append(messageChars[i]);
                    if (i >= start && i <= stop) {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), builder.length() - 1, builder.length(), 0);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - 1, builder.length(), 0);
                    }
                }
                tvDialogConfirm.setMovementMethod(LinkMovementMethod.getInstance());
                tvDialogConfirm.setText(builder, TextView.BufferType.SPANNABLE);
                btnDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        dialog.dismiss();
                    }
                });
                btnDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        // Code 201803021 makes the clip the ringtone; the item is read from the
                        // static list at the tapped position when confirm is pressed.
                        applyAsRingtone(201803021, audios.get(position));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else if (view.getId() == R.id.containerAlarm) {
                vibrateTick();
                if (isStoragePermissionMissing()) {
                    requestStoragePermission();
                    return;
                }
                if (!ensureWriteSettings()) return;
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tvDialogConfirm = dialog.findViewById(R.id.tvConfirm);
                Button btnDialogExit = dialog.findViewById(R.id.btnExit);
                Button btnDialogConfirm = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String messageConfirm = String.format(getString(R.string.confirm_change_alarm), audios.get(position).getTitle());
                int start = messageConfirm.indexOf(audios.get(position).getTitle());
                int stop = start + audios.get(position).getTitle().length() - 1;
                char[] messageChars = messageConfirm.toCharArray();
                for (int i = 0; i < messageChars.length; i++) {
                    builder.append(messageChars[i]);
                    if (i >= start && i <= stop) {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), builder.length() - 1, builder.length(), 0);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - 1, builder.length(), 0);
                    }
                }
                tvDialogConfirm.setMovementMethod(LinkMovementMethod.getInstance());
                tvDialogConfirm.setText(builder, TextView.BufferType.SPANNABLE);
                btnDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        dialog.dismiss();
                    }
                });
                btnDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        applyAsRingtone(201803022, audios.get(position));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else if (view.getId() == R.id.containerNotification) {
                vibrateTick();
                if (isStoragePermissionMissing()) {
                    requestStoragePermission();
                    return;
                }
                if (!ensureWriteSettings()) return;
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_confirm);
                TextView tvDialogConfirm = dialog.findViewById(R.id.tvConfirm);
                Button btnDialogExit = dialog.findViewById(R.id.btnExit);
                Button btnDialogConfirm = dialog.findViewById(R.id.btnConfirm);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                String messageConfirm = String.format(getString(R.string.confirm_change_notification), audios.get(position).getTitle());
                int start = messageConfirm.indexOf(audios.get(position).getTitle());
                int stop = start + audios.get(position).getTitle().length() - 1;
                char[] messageChars = messageConfirm.toCharArray();
                for (int i = 0; i < messageChars.length; i++) {
                    builder.append(messageChars[i]);
                    if (i >= start && i <= stop) {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), builder.length() - 1, builder.length(), 0);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - 1, builder.length(), 0);
                    }
                }
                tvDialogConfirm.setMovementMethod(LinkMovementMethod.getInstance());
                tvDialogConfirm.setText(builder, TextView.BufferType.SPANNABLE);
                btnDialogExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        dialog.dismiss();
                    }
                });
                btnDialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrateTick();
                        applyAsRingtone(201803023, audios.get(position));
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    dialog.show();
                }
                return;
            } else {
                return;
            }
            audiosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Installed apps get a message offering to open them; others get their description in the
     * accent color, ended with a full stop, followed by an install message. Confirm then launches
     * the app or opens its store page.
     */
    @Override
    public void onAppClick(final int position, View view) {
        final AppItem app = apps.get(position);
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_confirm);
        TextView tvDialogConfirm = dialog.findViewById(R.id.tvConfirm);
        Button btnDialogExit = dialog.findViewById(R.id.btnExit);
        Button btnDialogConfirm = dialog.findViewById(R.id.btnConfirm);
        SpannableStringBuilder builder;
        if (isPackageInstalled(app.getPackageName())) {
            tvDialogConfirm.setText(getString(R.string.run_app_message));
        } else {
            builder = new SpannableStringBuilder();
            if (app.getDescription() != null && !app.getDescription().equals("")) {
                String textString = app.getDescription();
                // Adds a full stop when the description does not already end with one, so "Great
                // app" becomes "Great app.". The description is known to be non-empty here, so
                // the substring cannot fail.
                if (!textString.substring(textString.length() - 1).equalsIgnoreCase(".")) {
                    textString = textString + ".";
                }
                builder.append(textString);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), builder.length() - textString.length(), builder.length(), 0);
                builder.append(String.format("\n%s", getString(R.string.install_app_message)));
                // The install message span is measured back from the end of the text, so the
                // leading newline stays outside it.
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - getString(R.string.install_app_message).length(), builder.length(), 0);
            } else {
                builder.append(getString(R.string.install_app_message));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - getString(R.string.install_app_message).length(), builder.length(), 0);
            }
            tvDialogConfirm.setMovementMethod(LinkMovementMethod.getInstance());
            tvDialogConfirm.setText(builder, TextView.BufferType.SPANNABLE);
        }
        btnDialogExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Installation is checked again when confirm is pressed, so the choice reflects
                // the state at that moment rather than when the dialog opened.
                if (isPackageInstalled(app.getPackageName())) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    startActivity(intent);
                } else {
                    // The market scheme opens a store app; when none handles it, the
                    // ActivityNotFoundException falls back to the web URL.
                    Uri uri = Uri.parse("market://details?id=" + app.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and up the store opens as its own document task and is kept
                        // out of the history.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
                    }
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * In playlist mode Back only leaves playlist mode and resets playback; otherwise it stops
     * playback, starts SplashActivity and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (playlistMode) {
            itemTouchHelper.attachToRecyclerView(audiosList);
            playlistMode = false;
            repeatButton.setVisibility(View.GONE);
            playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
            showToast(getResources().getString(R.string.playlist_off));
            resetPlaybackState();
        } else {
            stopPlayback();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Handles the playlist, apps, seek bar, repeat and rating button taps; comparing against the
     * stored views picks the branch.
     */
    @Override
    public void onClick(View view) {
        if (view == playlistButton) {
            vibrateTick();
            // Leaving playlist mode reattaches drag support; entering it detaches drag support,
            // turns off looping on the current clip and hides the repeat button.
            if (playlistMode) {
                itemTouchHelper.attachToRecyclerView(audiosList);
                playlistMode = false;
                repeatButton.setVisibility(View.GONE);
                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp);
                showToast(getResources().getString(R.string.playlist_off));
            } else {
                itemTouchHelper.attachToRecyclerView(null);
                playlistMode = true;
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                repeatButton.setVisibility(View.GONE);
                if (player != null && currentAudio != null) {
                    currentAudio.setRepeating(false);
                    player.setLooping(false);
                }
                playlistButton.setImageResource(R.drawable.ic_subscriptions_24dp_selected);
                showToast(getResources().getString(R.string.playlist_on));
            }
            // Runs in both directions, so switching mode stops any current clip and clears every
            // row's flags.
            resetPlaybackState();
        } else if (view == appsButton) {
            // The choice is saved in Preferences, so initAdsAndApps and fetchApps restore it on
            // the next start.
            if (preferences.isAppsVisible()) {
                appsContainer.setVisibility(View.GONE);
                preferences.setAppsVisible(false);
                appsButton.setImageResource(R.drawable.ic_apps_24dp);
            } else {
                appsContainer.setVisibility(View.VISIBLE);
                preferences.setAppsVisible(true);
                appsButton.setImageResource(R.drawable.ic_apps_24dp_selected);
            }
        } else if (view == timeSeekBar) {
            if (player.isPlaying()) {
                player.seekTo(timeSeekBar.getProgress());
            }
        } else if (view == repeatButton) {
            vibrateTick();
            // The item's repeat flag mirrors the player's looping state.
            if (currentAudio.isRepeating()) {
                currentAudio.setRepeating(false);
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp);
                player.setLooping(false);
                showToast(getResources().getString(R.string.repeat_off));
            } else {
                currentAudio.setRepeating(true);
                showToast(getResources().getString(R.string.repeat_on));
                repeatButton.setImageResource(R.drawable.ic_repeat_24dp_selected);
                player.setLooping(true);
            }
            // Redraws the rows so the changed repeat flag is shown.
            audiosAdapter.notifyDataSetChanged();
        } else if (view == fab) {
            vibrateTick();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_vote);
            TextView tvDialogConfirm = dialog.findViewById(R.id.tvContent);
            Button btnDialogExit = dialog.findViewById(R.id.btnExit);
            Button btnDialogConfirm = dialog.findViewById(R.id.btnConfirm);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The rating dialog highlights the app name inside vote_message with the same
            // per-character spans as the confirm dialogs.
            String messageConfirm = String.format(getString(R.string.vote_message), getString(R.string.app_name));
            int start = messageConfirm.indexOf(getString(R.string.app_name));
            int stop = start + getString(R.string.app_name).length() - 1;
            char[] messageChars = messageConfirm.toCharArray();
            for (int i = 0; i < messageChars.length; i++) {
                builder.append(messageChars[i]);
                if (i >= start && i <= stop) {
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_accent_color)), builder.length() - 1, builder.length(), 0);
                } else {
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.dialog_color)), builder.length() - 1, builder.length(), 0);
                }
            }
            tvDialogConfirm.setMovementMethod(LinkMovementMethod.getInstance());
            tvDialogConfirm.setText(builder, TextView.BufferType.SPANNABLE);
            btnDialogExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateTick();
                    dialog.dismiss();
                }
            });
            btnDialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrateTick();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    // Opens the store page only when some activity can handle the URL; otherwise a
                    // short error toast appears.
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            if (!isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Order matters: preferences and views are set up before anything reads them, the adapter and
     * drag helper before touch input arrives, and ads last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = new Preferences(this);
        // Keeps the screen on for this window when the preference is set.
        if (preferences.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        timeFormat = NumberFormat.getInstance(Locale.ENGLISH);
        timeFormat.setMinimumIntegerDigits(2);
        timeFormat.setGroupingUsed(false);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mainContainer = findViewById(R.id.containerMain);
        appsContainer = findViewById(R.id.containerApps);
        appsList = findViewById(R.id.rvApps);
        repeatButton = findViewById(R.id.ibRepeat);
        seekBarContainer = findViewById(R.id.containerSB);
        timeSeekBar = findViewById(R.id.sbTime);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.tvProgress);
        audiosList = findViewById(R.id.rvAudios);
        playlistButton = findViewById(R.id.ibPlaylist);
        appsButton = findViewById(R.id.ibApps);
        fab = findViewById(R.id.fab);
        playlistButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);
        fab.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        titleView.setText(getString(R.string.label_main));
        setSupportActionBar(toolbar);
        // Reloads the clip list from resources on every creation, replacing the static list
        // together with its playing and repeat flags.
        audios = loadAudios(this);
        audiosList.setHasFixedSize(true);
        audiosAdapter = new RingtoneAdapter(this);
        audiosList.setAdapter(audiosAdapter);
        audiosAdapter.setOnRingtoneActionListener(this);
        audiosLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        audiosList.setLayoutManager(audiosLayoutManager);
        // Drag and swipe behaviour comes from ItemTouchCallback acting on the ringtone adapter.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(audiosAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(audiosList);
        // This activity receives seek-bar events; only onStopTrackingTouch acts on them.
        timeSeekBar.setOnSeekBarChangeListener(this);
        // With ads disabled neither the interstitial, the banner nor the promoted-apps list is set
        // up, since initAdsAndApps is called only inside this branch.
        if (AdConfig.adsEnabled) {
            // The interstitial needs a non-empty app id and uses the secondary unit id.
            if (!AdConfig.adMobAppId.equals("")) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(AdConfig.secondaryAdUnitId);
                AdRequest request;
                if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    request = builder.build();
                } else {
                    request = new AdRequest.Builder().build();
                }
                interstitialAd.setAdListener(new AdListener() {
                    // Loads the next interstitial once the current one is closed
                    @Override
                    public void onAdClosed() {
                        AdRequest request;
                        if ((ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown() && ConsentInformation.getInstance(MainActivity.this).getConsentStatus() == ConsentStatus.NON_PERSONALIZED)) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            AdRequest.Builder builder = new AdRequest.Builder();
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                            request = builder.build();
                        } else {
                            request = new AdRequest.Builder().build();
                        }
                        interstitialAd.loadAd(request);
                    }
                });
                // Starts the first load with the same consent rules as the banner; the listener
                // was set before it so closes are always caught.
                interstitialAd.loadAd(request);
            }
            initAdsAndApps();
        }
    }

    /**
     * After stopPlayback the field is non-null only when no clip was current; that player and any
     * pending update are cleared here, then the banner is destroyed.
     */
    @Override
    public void onDestroy() {
        // The player is released before the activity is destroyed, also when nothing was chosen.
        stopPlayback();
        if (player != null) {
            handler.removeCallbacks(progressUpdater);
            player.release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Position changes are applied only once the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Grant results are ignored; the user repeats the row tap after answering.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks to the dragged position in milliseconds only while playing; a drag while stopped has
     * no effect.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player.isPlaying()) {
            player.seekTo(seekBar.getProgress());
        }
    }
}
