package com.jalmenia.ringtone.clandestina_emma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmenia.ringtone.clandestina_emma.config.AdConfig;
import com.jalmenia.ringtone.clandestina_emma.model.AppItem;
import com.jalmenia.ringtone.clandestina_emma.settings.Preferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAndAdsTest extends AppTestSupport {
    private HttpServer server;
    /**
     * Shared between the server's handler thread and the test thread, so every access locks on the
     * list itself.
     */
    private final List<String> requested = new ArrayList<>();
    /**
     * Read on each request, so a test can swap the feed between activity starts without restarting
     * the server.
     */
    private String appsJson;

    /** The apps server: /apps.json answers appsJson (500 when null), /icon.png an image. */
    private String serve() throws IOException {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requested) {
                requested.add(path);
            }
            byte[] body;
            if (path.equals("/icon.png")) {
                // The icon is the bundled cover1.png, so the app receives a decodable image rather
                // than empty bytes.
                try (InputStream icon = RuntimeEnvironment.getApplication().getAssets().open("images/cover1.png")) {
                    body = icon.readAllBytes();
                }
            } else {
                body = appsJson == null ? new byte[0] : appsJson.getBytes(StandardCharsets.UTF_8);
            }
            // The icon always gets 200, and the feed gets 500 only when appsJson is null; the body
            // length is sent in advance in the headers.
            exchange.sendResponseHeaders(appsJson == null && !path.equals("/icon.png") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static String app(String title, String pack, String denyCountry) {
        // Builds one feed entry as JSON. The image URL comes from appsJsonUrl with apps.json
        // replaced by icon.png, so appsJsonUrl must already point at the server when this is
        // called. The description is "About " plus the title.
        return String.format("{\"title\":\"%s\",\"description\":\"About %s\",\"image\":\"%s\",\"package\":\"%s\",\"deny_country\":\"%s\"}",
                title, title, AdConfig.appsJsonUrl.replace("apps.json", "icon.png"), pack, denyCountry);
    }

    private int count(String path) {
        synchronized (requested) {
            return (int) requested.stream().filter(path::equals).count();
        }
    }

    @Test
    public void promotedAppsAreFilteredListedWithIconsAndToggled() throws Exception {
        AdConfig.appsJsonUrl = serve() + "/apps.json";
        // Sets the network country to "de", which must exclude the entry whose deny_country is
        // "at,de".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        // The app's own package in upper case, which the filter must still drop, so the comparison
        // ignores case.
        String own = RuntimeEnvironment.getApplication().getPackageName().toUpperCase();
        appsJson = "[" + app("Kept One", "org.example.one", "") + "," + app("", "org.example.untitled", "")
                + "," + app("Own", own, "") + "," + app("Denied", "org.example.denied", "at,de")
                + "," + app("Kept Two", "org.example.two", "fr") + "]";
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rvApps);
        // Waits until both kept rows exist, the server has served two icons, and the second row's
        // image is neither empty nor the no_image_thumbnail fallback, which means its icon has
        // loaded.
        waitFor(() -> list.getChildCount() == 2 && count("/icon.png") == 2
                && !(((ImageView) list.getChildAt(1).findViewById(R.id.ivApp)).getDrawable() == null
                || shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.ivApp)).getDrawable()).getCreatedFromResId() == R.drawable.no_image_thumbnail));
        // Of five entries only two remain: the empty title, the app's own package and the entry
        // that denies "de" are dropped, while deny_country "fr" keeps Kept Two.
        assertEquals(2, MainActivity.apps.size());
        assertEquals("Kept One", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Kept Two", text(list.getChildAt(1), R.id.tvTitle));
        assertNotEquals(R.drawable.no_image_thumbnail, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.ivApp)).getDrawable()).getCreatedFromResId());
        View appsButton = main.findViewById(R.id.ibApps);
        View container = main.findViewById(R.id.containerApps);
        assertEquals(View.VISIBLE, appsButton.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());

        // Hiding the panel is stored, so a second activity starts with the panel gone but the
        // button still shown; showing it again sets isAppsVisible back to true.
        appsButton.performClick();
        assertEquals(View.GONE, container.getVisibility());
        MainActivity again = startMain();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ibApps).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.containerApps).getVisibility());
        again.findViewById(R.id.ibApps).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.containerApps).getVisibility());
        assertTrue(new Preferences(again).isAppsVisible());
        // Only one feed fetch across both starts, while MainActivity.apps was still filled from
        // the first start.
        assertEquals(1, count("/apps.json"));
    }

    @Test
    public void aMissingKeyANoKeptEntryOrAFailedRequestHidesTheList() throws Exception {
        AdConfig.appsJsonUrl = serve() + "/apps.json";
        // The middle entry has only a title. The asserts below expect one app kept and the panel
        // hidden, so one broken entry hides the list even when other entries are valid.
        appsJson = "[" + app("Kept One", "org.example.one", "") + ",{\"title\":\"No keys\"}," + app("Kept Two", "org.example.two", "") + "]";
        MainActivity main = startMain();
        waitFor(() -> main.findViewById(R.id.containerApps).getVisibility() == View.GONE);
        assertEquals(1, MainActivity.apps.size());
        assertEquals(View.GONE, main.findViewById(R.id.containerApps).getVisibility());

        // apps is static and must be emptied by hand here, since the @Before reset runs only once
        // per test.
        MainActivity.apps.clear();
        // A feed whose only entry has an empty title leaves nothing kept, so the apps button is
        // hidden as well as the panel.
        appsJson = "[" + app("", "org.example.one", "") + "]";
        MainActivity none = startMain();
        // Waits for the second request to /apps.json, so the check cannot pass on the container's
        // state from before the answer arrives.
        waitFor(() -> count("/apps.json") == 2 && none.findViewById(R.id.containerApps).getVisibility() == View.GONE);
        assertEquals(View.GONE, none.findViewById(R.id.containerApps).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.ibApps).getVisibility());
        assertEquals(0, MainActivity.apps.size());

        // Null makes the server answer 500, and a failed request must also leave the panel hidden.
        appsJson = null;
        MainActivity failed = startMain();
        waitFor(() -> count("/apps.json") == 3 && failed.findViewById(R.id.containerApps).getVisibility() == View.GONE);
        assertEquals(View.GONE, failed.findViewById(R.id.containerApps).getVisibility());
    }

    /**
     * Clicks the promoted row at this child index and returns the latest dialog shown, which is
     * the one the click opened.
     */
    private static Dialog tapApp(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rvApps);
        list.getChildAt(position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static ResolveInfo handler(String pack) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pack;
        info.activityInfo.name = pack + ".Main";
        return info;
    }

    @Test
    public void tappingAPromotedAppRunsItOrOpensItsStorePage() {
        // Apps are added to MainActivity.apps by hand below instead of coming from a server.
        AdConfig.appsJsonUrl = "http://127.0.0.1:9/apps.json";
        for (String pack : new String[] {"org.example.installed", "org.example.missing"}) {
            AppItem item = new AppItem();
            item.setTitle(pack);
            item.setDescription("Nice game");
            item.setImageUrl("");
            item.setPackageName(pack);
            MainActivity.apps.add(item);
        }
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.installed";
        // Only the first package is installed and has a launcher activity, so it gets the run
        // prompt and the second package gets the install prompt.
        shadowOf(packageManager).installPackage(installed);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.installed");
        shadowOf(packageManager).addResolveInfoForIntent(launcher, handler("org.example.installed"));
        MainActivity main = startMain();

        Dialog dialog = tapApp(main, 0);
        assertEquals(main.getString(R.string.run_app_message), text(dialog.getWindow().getDecorView(), R.id.tvConfirm));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("org.example.installed", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        dialog = tapApp(main, 1);
        // For an app that is not installed, the message is its description, then a full stop and a
        // newline, then install_app_message.
        assertEquals("Nice game.\n" + main.getString(R.string.install_app_message), text(dialog.getWindow().getDecorView(), R.id.tvConfirm));
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tapApp(main, 1).findViewById(R.id.btnConfirm).performClick();
        // Confirming first tries a market: URI for the package.
        assertEquals("market://details?id=org.example.missing", shadowOf(main).getNextStartedActivity().getDataString());

        String page = "https://play.google.com/store/apps/details?id=org.example.missing";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), handler("org.example.browser"));
        // With checkActivities on, starting an intent that nothing resolves fails, so the market:
        // intent cannot start and the app falls back to the web store page registered just above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapApp(main, 1).findViewById(R.id.btnConfirm).performClick();
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerShowsAndAnInterstitialComesOnEverySixthPlay() {
        // The stored count starts at 4, so the fifth play shows no dialog and the sixth shows the
        // interstitial, leaving the count at 6.
        new Preferences(RuntimeEnvironment.getApplication()).setPlayCount(4);
        MainActivity main = startMain();
        idle(0);
        ViewGroup ads = main.findViewById(R.id.containerAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) ads.getChildAt(0)).getChildAt(0)).getText().toString());

        tap(main, 0, R.id.ibPlay);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        tap(main, 0, R.id.ibPlay);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(6, new Preferences(main).getPlayCount());
        ad.dismiss();
        idle(0);
        // Plays 7 to 11 show no new dialog; play 12, the next multiple of six, shows the second
        // interstitial.
        for (int play = 7; play < 12; play++) {
            tap(main, 0, R.id.ibPlay);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        tap(main, 0, R.id.ibPlay);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
