/*
 * Calls the library's helper classes the way app code does. The tests cover media file names and
 * gallery scans, sharing, the rating prompt driven by days and by click counts, the tooltip tour,
 * view animations and orientation, colour, memory and API checks, and runtime permissions. State
 * is shared with the helpers through the default preferences and through FileProvider's static
 * root cache, which is cleared before every test. Most tests build a plain activity, call one
 * helper and read Robolectric's shadows (started activities, broadcasts, dialogs, logs) to see its
 * effect.
 */
package com.ixranix.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixranix.utils.camerafolders.MainActivity;
import com.ixranix.utils.camerafolders.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs L6 to L10 and L13: the library's helpers as other code calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit makes a new instance for each test method, so these fields are fetched again for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * FileProvider keeps its roots in a static cache, while Robolectric gives each test new folders.
     */
    public static void clearFileProviderRoots() throws ReflectiveOperationException {
        // Finds the cache by its private field name; if a library version names it differently,
        // getDeclaredField throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void freshFileProviderRoots() throws ReflectiveOperationException {
        // Must run before any helper builds a content URI, or the provider would resolve paths
        // against the previous test's folders.
        clearFileProviderRoots();
    }

    private static Activity activity() {
        // setup runs the activity through create, start and resume, so dialogs and intents can be
        // started from it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void fileUtilsNamesMediaFilesKeepsTheInstallationIdAndScansByName() throws Exception {
        File named = FileUtils.getOutputMediaFile("Shop", "anna");
        File plain = FileUtils.getOutputMediaFile("Shop", null);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shop");
        // Asking for a file name also creates the folder under the public Pictures directory.
        assertTrue(folder.isDirectory());
        assertEquals(folder, named.getParentFile());
        // The names are IMG_ followed by an eight-digit and a six-digit group; the suffix, when
        // given, comes just before .jpg, and a null suffix leaves it out.
        assertTrue(named.getName(), named.getName().matches("IMG_\\d{8}_\\d{6}_anna\\.jpg"));
        assertTrue(plain.getName(), plain.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        String id = FileUtils.getInstallationId(app);
        assertEquals(36, id.length());
        // The second call returns the same value, so the id is kept after the first call rather
        // than made anew.
        assertEquals(id, FileUtils.getInstallationId(app));

        assertTrue(named.createNewFile());
        FileUtils.refreshGallery(app, named.getPath());
        // Takes the first broadcast, so nothing else may broadcast earlier in this test; the scan
        // names the file by its file URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(named), scan.getData());
    }

    @Test
    public void shareUtilsSendsImagesThroughTheProviderOrAsAFile() {
        Activity a = activity();
        File inPictures = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.jpg");
        ShareUtils.send(a, inPictures.getPath());
        // The activity started is a chooser that holds the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file inside the app's external Pictures folder is shared through the provider
        // authority, the package name plus ".provider".
        assertEquals(a.getPackageName() + ".provider", stream.getAuthority());
        assertEquals("Made with Camera Folders, get it at market://details?id=" + a.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        File outside = new File(a.getCacheDir(), "b.jpg");
        ShareUtils.send(a, outside.getPath());
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A file outside the provider's roots goes as a plain file URI, built here from the raw
        // path so the two must match as strings.
        assertEquals(Uri.parse("file://" + outside.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareUtils.moreApp(a);
        assertEquals(a.getString(R.string.tLinks), shadowOf(a).getNextStartedActivity().getDataString());
        ShareUtils.recommend(a);
        Intent invite = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // recommend also goes through a chooser, with the app link text as the shared text.
        assertEquals(a.getString(R.string.facebook_app_link_url), invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Writes the date a given number of days back under the three keys that DialogVoto reads.
     * GregorianCalendar.add rolls across month and year ends, and MONTH is stored zero-based as
     * the calendar gives it.
     */
    private void storeVoteDate(int daysAgo) {
        GregorianCalendar day = new GregorianCalendar();
        day.add(GregorianCalendar.DAY_OF_MONTH, -daysAgo);
        prefs.edit().putInt("voteYear", day.get(GregorianCalendar.YEAR)).putInt("voteMonth", day.get(GregorianCalendar.MONTH))
                .putInt("voteDay", day.get(GregorianCalendar.DAY_OF_MONTH)).commit();
    }

    @Test
    public void dialogVotoAsksAfterTheDaysUntilAccepted() {
        Activity a = activity();
        // With no stored date the first check records today's date and does not ask.
        assertFalse(new DialogVoto(a).compruebaVotoPorDias());
        assertEquals(new GregorianCalendar().get(GregorianCalendar.DAY_OF_MONTH), prefs.getInt("voteDay", 0));
        // iNumDias is 7: the prompt comes from the first call on the seventh day.
        storeVoteDate(6);
        // Every new DialogVoto reads the stored date again, so each instance here sees the date
        // just written.
        assertFalse(new DialogVoto(a).compruebaVotoPorDias());
        storeVoteDate(7);
        assertTrue(new DialogVoto(a).compruebaVotoPorDias());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting sets voteDone and opens the store page; after that no day count makes it ask
        // again.
        assertTrue(prefs.getBoolean("voteDone", false));
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(new DialogVoto(a).compruebaVotoPorDias());
    }

    @Test
    public void dialogVotoAsksEveryTenClicksWhileCancelled() {
        Activity a = activity();
        DialogVoto voto = new DialogVoto(a);
        for (int click = 1; click < 10; click++) voto.compruebaVotoPorClicks();
        // Clicks 1 to 9 create no dialog at all, so the latest dialog is still null.
        assertNull(ShadowAlertDialog.getLatestDialog());
        voto.compruebaVotoPorClicks();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling leaves the prompt active, so it comes back after the next ten clicks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogVoto later = new DialogVoto(a);
        for (int click = 11; click < 20; click++) later.compruebaVotoPorClicks();
        // The count lives in the "numClicks" preference, so a new instance goes on from 10. Clicks
        // 11 to 19 show nothing, and the same dialog object is still the latest one.
        assertTrue(ShadowAlertDialog.getLatestDialog() == dialog);
        later.compruebaVotoPorClicks();
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog);
        // The stored count keeps growing past each prompt and is not reset to zero.
        assertEquals(20, prefs.getInt("numClicks", 0));
    }

    private static long tourEvents() {
        // Each tooltip or sequence that is actually shown logs one line under the analytics tag
        // that starts with "TourGuide".
        return ShadowLog.getLogsForTag("Answers").stream().filter(log -> log.msg.startsWith("TourGuide")).count();
    }

    @Test
    public void tourGuideShowsATaggedViewOnceAndSequencesOfTwoOrMore() {
        Activity a = activity();
        // The shown flags are stored in preferences named after the package and keyed by each
        // view's tag. They are read with a default of true, so only a written false shows up.
        SharedPreferences shown = a.getSharedPreferences(a.getPackageName(), Context.MODE_PRIVATE);
        View fab = new View(a);
        fab.setTag("fab");
        TourGuideUtils tour = new TourGuideUtils(a);
        tour.showTooltip(fab, "Camera", "Takes a photo", 0);
        tour.showTooltip(fab, "Camera", "Takes a photo", 0);
        tour.showTooltip(new View(a), "Untagged", "", 0);
        // The repeated tagged view and the untagged view show nothing, so only one event is
        // logged.
        assertEquals(1, tourEvents());
        assertFalse(shown.getBoolean("fab", true));

        View save = new View(a);
        save.setTag("save");
        tour.addTooltipToSequence(save, "Save", "", 0);
        tour.playTooltipSequence();
        // A sequence of one is not played and leaves "save" unmarked.
        assertTrue(shown.getBoolean("save", true));
        tour.addTooltipToSequence(save, "Save", "", 0);
        tour.addTooltipToSequence(fab, "Camera", "", 0);
        tour.playTooltipSequence();
        assertFalse(shown.getBoolean("save", true));
        // With two views the sequence plays and marks "save", which makes the second logged event.
        assertEquals(2, tourEvents());
    }

    @Test
    public void viewUtilsSwapsBarsTurnsAndHidesTheKeyboard() {
        Activity a = activity();
        LinearLayout bar = new LinearLayout(a);
        LinearLayout other = new LinearLayout(a);
        other.setVisibility(View.INVISIBLE);
        ImageView chevron = new ImageView(a);
        // Hiding starts an animation on the bar and sets a drawable on the chevron.
        ViewUtils.hideButtonBar(a, bar, chevron, ViewUtils.HideDirection.Left);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertNotNull(bar.getAnimation());
        assertNotNull(chevron.getDrawable());
        ViewUtils.hideButtonBar(a, bar, null, ViewUtils.HideDirection.Down);
        // Called again on the hidden bar, it shows the bar again, and a null chevron is accepted.
        assertEquals(View.VISIBLE, bar.getVisibility());
        ViewUtils.changeButtonBar(a, bar, other, ViewUtils.HideDirection.LeftRight);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // changeButtonBar hides the first bar and shows the second.
        assertEquals(View.VISIBLE, other.getVisibility());

        assertEquals(ViewUtils.ORIENTATION_PORTRAIT, ViewUtils.getOrientation(a));
        // Turning the shadow display to 270 degrees makes getRotation report degrees and makes the
        // orientation landscape.
        shadowOf(((WindowManager) a.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, ViewUtils.getRotation(a));
        assertEquals(ViewUtils.ORIENTATION_LANDSCAPE, ViewUtils.getOrientation(a));

        int id = ViewUtils.generateViewId();
        // Ids come out in sequence, each one more than the last.
        assertEquals(id + 1, ViewUtils.generateViewId());

        EditText text = new EditText(a);
        // Putting the field in the activity's window gives the keyboard calls a view that is
        // attached to the screen.
        a.setContentView(text);
        InputMethodManager keyboard = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(text, 0);
        ViewUtils.hideKeyboard(a, text);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void colourMemoryAndApiHelpersReadTheirSources() {
        // MainActivity's theme is the one whose colorPrimary resolves to primary_medium.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(a.getColor(R.color.primary_medium), ColorUtils.fetchColor(a, R.attr.colorPrimary));
        assertTrue(MemUtils.getUsedMemorySize() > 0);
        // Free memory must equal total minus used to within 1 MiB (1 << 20 bytes), since the heap
        // can change between the calls.
        assertEquals(MemUtils.getTotalMemorySize() - MemUtils.getUsedMemorySize(), MemUtils.getFreeMemorySize(), 1 << 20);
        // Only checked to run without throwing.
        MemUtils.printAvailableMem(a);
        assertTrue(ApiUtils.isCompatWith(21));
        // The bounds are inclusive and are checked against the runner's SDK level, so 35 to 35
        // holds only when the tests run on that level.
        assertTrue(ApiUtils.isBetweenVersions(35, 35));
        assertFalse(ApiUtils.isBetweenVersions(14, 16));
    }

    @Test
    public void permissionUtilsRequestsOnlyWhatIsMissing() {
        Activity a = activity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Read storage is already granted, so only CAMERA is requested, under code 7, and the call
        // returns false because something is missing.
        assertFalse(PermissionUtils.requestPermission(a, 7, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtils.requestPermission(a, 8, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
        // Once everything is granted the call returns true and requests nothing, so the last
        // request is still the one with code 7.
        assertEquals(7, shadowOf(a).getLastRequestedPermission().requestCode);

        // True only when the two codes match and the result is 0, the granted value; a denied -1
        // or an empty array gives false.
        assertTrue(PermissionUtils.permissionGranted(7, 7, new int[]{0}));
        assertFalse(PermissionUtils.permissionGranted(7, 8, new int[]{0}));
        assertFalse(PermissionUtils.permissionGranted(7, 7, new int[]{-1}));
        assertFalse(PermissionUtils.permissionGranted(7, 7, new int[0]));
    }
}
