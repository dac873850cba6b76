/*
 * Tests setting a sound as ringtone, alarm or notification, and the rate dialog. A test
 * ContentProvider registered under the MediaStore authority records inserted values and deleted
 * paths. grant() controls the storage permission and the write-settings app op, and Snackbar and
 * dialog views are found in the activity window once the looper has run. The rate test registers a
 * browser for the store page partway through, so it covers both the error path and the success
 * path.
 */
package com.jalmenia.ringtone.clandestina_emma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetAsAndRateTest extends AppTestSupport {

    /** The host's MediaStore: records what the app deletes and inserts, and types rows as audio. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the tests can read what the provider received; the confirm test clears both
         * lists before it starts.
         */
        static final List<ContentValues> inserted = new ArrayList<>();
        static final List<String> deletedPaths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries return null, so no existing media rows are reported.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Returns the table URI with the list size appended, so the first insert gets id 1,
            // the second id 2 and the third id 3.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Records the first selection argument, which the test compares with the copied file's
            // path, and reports 0 rows deleted.
            deletedPaths.add(args[0]);
            return 0;
        }
    }

    /** Storage granted; the write-settings grant given or refused as the settings screen would. */
    private static void grant(boolean writeSettings) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the WRITE_SETTINGS app op for this uid and package, which governs whether the app
        // may change system settings such as the default ringtone.
        shadowOf((AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), writeSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static View snackbarText(MainActivity main) {
        // Half a second of looper time lets the Snackbar appear before its view is looked up.
        idle(500);
        return main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    }

    private static int colourAt(CharSequence text, int index) {
        // Returns the colour of the first ForegroundColorSpan that covers the single character at
        // index, and throws if no span covers it.
        return ((Spanned) text).getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void withoutStoragePermissionTheSnackbarAsksForIt() {
        MainActivity main = startMain();
        tap(main, 0, R.id.ibSettings);
        tap(main, 0, R.id.containerRingtone);
        TextView message = (TextView) snackbarText(main);
        assertEquals(main.getString(R.string.permission_storage_ask), message.getText().toString());
        // No confirm dialog is shown while the permission is missing.
        assertNull(ShadowDialog.getLatestDialog());
        main.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withoutTheWriteSettingsGrantTheSnackbarOpensItsScreens() {
        grant(false);
        MainActivity main = startMain();
        tap(main, 0, R.id.ibSettings);
        tap(main, 0, R.id.containerAlarm);
        assertEquals(main.getString(R.string.last_step_permission), ((TextView) snackbarText(main)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        main.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // Started last, so on top: the screen for this app, over the generic one.
        Intent forThisApp = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, forThisApp.getAction());
        assertEquals("package:" + main.getPackageName(), forThisApp.getDataString());
        Intent generic = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, generic.getAction());
        assertNull(generic.getData());
    }

    @Test
    public void confirmingCopiesTheSoundAndMakesItTheDefaultOfItsKind() {
        grant(true);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.inserted.clear();
        MediaProvider.deletedPaths.clear();
        MainActivity main = startMain();
        tap(main, 1, R.id.ibSettings);
        // Parallel arrays indexed by kind: 0 is ringtone, 1 is alarm, 2 is notification.
        int[] containers = {R.id.containerRingtone, R.id.containerAlarm, R.id.containerNotification};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        int[] messages = {R.string.confirm_change_ringtone, R.string.confirm_change_alarm, R.string.confirm_change_notification};
        for (int kind = 0; kind < 3; kind++) {
            tap(main, 1, containers[kind]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            CharSequence message = ((TextView) dialog.findViewById(R.id.tvConfirm)).getText();
            // The message is this kind's confirm string, formatted with the sound's title.
            assertEquals(main.getString(messages[kind], "Middle Tone"), message.toString());
            int title = message.toString().indexOf("Middle Tone");
            // "Middle Tone" is 11 characters long, so title + 10 is its last letter and still
            // accent-coloured, while title + 11 is the first character after it and is back in the
            // plain dialog colour, as is character 0.
            assertEquals(ContextCompat.getColor(main, R.color.dialog_accent_color), colourAt(message, title + 10));
            assertEquals(ContextCompat.getColor(main, R.color.dialog_color), colourAt(message, title + 11));
            assertEquals(ContextCompat.getColor(main, R.color.dialog_color), colourAt(message, 0));

            dialog.findViewById(R.id.btnConfirm).performClick();
            idle(0);
            assertFalse(dialog.isShowing());
            // Inserts build up across the loop, one per confirmation, so index kind picks out this
            // confirmation's insert.
            ContentValues values = MediaProvider.inserted.get(kind);
            File copy = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            // The copied file's length must equal the SIZE value stored in the inserted row.
            assertEquals(48044, copy.length());
            // The app also deletes by the copy's path, which is the selection argument the
            // provider recorded.
            assertEquals(copy.getPath(), MediaProvider.deletedPaths.get(kind));
            // TITLE is "tone_mid", not the displayed title "Middle Tone".
            assertEquals("tone_mid", values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals(Long.valueOf(48044), values.getAsLong(MediaStore.MediaColumns.SIZE));
            assertEquals("audio/*", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            for (int other = 0; other < 3; other++) {
                // Only the flag for this kind is present in the values; the other two keys are
                // absent, not set to false.
                assertEquals(other == kind, values.containsKey(flags[other]));
            }
            Uri row = RingtoneManager.getActualDefaultRingtoneUri(main, types[kind]);
            // The new default is the URI the provider returned: the audio content URI for the path
            // plus the insert id kind + 1, so /1 for the ringtone.
            assertEquals(MediaStore.Audio.Media.getContentUriForPath(copy.getPath()) + "/" + (kind + 1), String.valueOf(row));
            assertEquals(main.getString(R.string.operation_completed_successfully), latestToast());
        }
    }

    @Test
    public void exitClosesTheConfirmDialogAndChangesNothing() {
        grant(true);
        MainActivity main = startMain();
        tap(main, 0, R.id.ibSettings);
        tap(main, 0, R.id.containerRingtone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        // No default ringtone was set, so the lookup stays null.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void rateOpensTheStorePageOrShowsTheError() {
        MainActivity main = startMain();
        String appName = main.getString(R.string.app_name);
        main.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CharSequence message = ((TextView) dialog.findViewById(R.id.tvContent)).getText();
        // vote_message is formatted with the app name, and the name is drawn in the accent colour.
        assertEquals(main.getString(R.string.vote_message, appName), message.toString());
        assertEquals(ContextCompat.getColor(main, R.color.dialog_accent_color), colourAt(message, message.toString().indexOf(appName)));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());
        // Nothing resolves the store intent yet, so nothing starts and the error toast is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.error), latestToast());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a browser for the web store page lets the same confirm action start it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, browser);
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());

        main.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnExit).performClick();
        assertFalse(dialog.isShowing());
        // Exit closes the dialog without starting anything.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
