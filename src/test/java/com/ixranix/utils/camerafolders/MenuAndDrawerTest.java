/*
 * Drives the main screen's options menu and navigation drawer under Robolectric and checks where
 * each item leads: a screen, a store page, the share sheet, a mail chooser or a dialog. Each test
 * starts a MainActivity through controller(), clicks with drawer() or shadowOf(a).clickMenuItem,
 * and reads the result with next(), opens(), chosen() or assertView(). The tests share the default
 * SharedPreferences flags voteDone and bAppComprada, and StoreBilling's static paid flag, which
 * unpaid() resets after every test. The dialog helpers read the latest dialog shown, so a click
 * must come after the step that shows it.
 */
package com.ixranix.utils.camerafolders;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;
import com.ixranix.utils.SimpleSettingsActivity;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs A7 to A15: the options menu and the navigation drawer of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndDrawerTest {
    private static final String PACKAGE = "com.ixranix.utils.camerafolders";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store the activity writes to, so tests can read the voteDone and
     * bAppComprada flags it sets.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void unpaid() {
        // The paid flag is static and outlives a test, so a test that sets it true would otherwise
        // make later purchases answer paid.
        StoreBilling.setPaidForTesting(false);
    }

    private ActivityController<MainActivity> controller() {
        // Both storage permissions are granted before the build, so setup() runs with them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private MainActivity start() {
        return controller().get();
    }

    /** Clicks the drawer item at the position NavDrawerExt numbers it. */
    private static void drawer(MainActivity a, int position) {
        Drawer drawer = a.getNavDrawerExt().getDrawer();
        // Opens the drawer without animation; idling the main looper then lets the RecyclerView
        // lay out its rows, since findViewHolderForAdapterPosition returns null for a row not yet
        // laid out.
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Positions used by the tests: 1 more apps, 2 rate, 3 recommend, 4 settings, 5 about, 7
        // remove ads.
        drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring isShowing keeps a dismissed earlier dialog from being taken for the current
        // one.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Idling runs work posted by the click, such as the next dialog or an activity start,
        // before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(MainActivity a) {
        // Each call takes the next started intent off the queue and returns null once it is empty,
        // so successive calls see starts in the order they happened.
        return shadowOf(a).getNextStartedActivity();
    }

    private static Intent opens(MainActivity a, Class<?> screen) {
        Intent intent = next(a);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent chosen(MainActivity a) {
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request; this returns the wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertView(MainActivity a, String uri) {
        Intent intent = next(a);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static boolean isPromotedAppDialog(AlertDialog dialog) {
        // The promoted-apps dialog is told apart from the rating prompt only by its negative
        // button's text being R.string.promotedappcancel.
        return ((TextView) dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).getText().toString()
                .equals(dialog.getContext().getString(R.string.promotedappcancel));
    }

    @Test
    public void a7_aThemeChosenInSettingsBringsTheMainScreenBackOnceInIt() {
        // The controller is kept so the lifecycle can be driven after the theme changes.
        ActivityController<MainActivity> controller = controller();
        MainActivity a = controller.get();
        drawer(a, 4);
        opens(a, SimpleSettingsActivity.class);
        shadowOf(a).clickMenuItem(R.id.menu_config);
        Intent settingsIntent = opens(a, SimpleSettingsActivity.class);

        SimpleSettingsActivity settings = Robolectric.buildActivity(SimpleSettingsActivity.class, settingsIntent).setup().get();
        assertEquals(a.getString(R.string.title_settings), settings.getActionBar().getTitle());
        TypedArray text = settings.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // A luminance above 0.5 means the primary text colour is light, as on a dark theme colour
        // bar.
        assertTrue("light text on the theme colour", Color.luminance(text.getColor(0, 0)) > 0.5f);
        text.recycle();
        ((ListPreference) settings.findPreference("pref_theme")).setValue("blue");
        // Setting the theme preference makes the settings screen finish itself.
        assertTrue(settings.isFinishing());

        // Returning to the main screen runs restart, where the new theme makes it finish and start
        // a fresh copy of itself.
        controller.pause().stop().restart();
        assertTrue(a.isFinishing());
        Intent again = opens(a, MainActivity.class);
        MainActivity b = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertFalse(b.isFinishing());
        // The fresh copy starts nothing more, so the theme change does not cause a restart loop.
        assertNull(next(b));
        TypedValue primary = new TypedValue();
        b.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.blue_primary_medium), primary.data);
    }

    @Test
    public void a8_rateFromTheMenuOrTheDrawerOpensTheStorePage() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_votar);
        // The positive button of the rating prompt opens the store page and records voteDone; from
        // the menu it does not close the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertView(a, "market://details?id=" + PACKAGE);
        assertTrue(prefs.getBoolean("voteDone", false));
        assertFalse(a.isFinishing());

        // Clearing the flag proves the drawer path sets voteDone on its own.
        prefs.edit().clear().commit();
        drawer(a, 2);
        assertView(a, "market://details?id=" + PACKAGE);
        assertTrue(prefs.getBoolean("voteDone", false));
    }

    @Test
    public void a8_withoutAStoreTheUserIsToldAndNothingIsMarked() {
        MainActivity a = start();
        // With activity checks on, starting an intent that no installed activity handles fails, so
        // the store link cannot open.
        shadowOf(app).checkActivities(true);
        drawer(a, 2);
        assertEquals(a.getString(R.string.eErrorMarket), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("voteDone", false));
    }

    @Test
    public void a9_recommendHandsTheAppLinkToTheShareSheet() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_recomendar);
        drawer(a, 3);
        // The menu click and the drawer click each queue a chooser; the loop reads them in that
        // order and expects the same text link from both.
        for (int i = 0; i < 2; i++) {
            Intent share = chosen(a);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("text/plain", share.getType());
            assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void a10_moreAppsOpensTheStoreSearch() {
        MainActivity a = start();
        drawer(a, 1);
        // The drawer item shows the promoted-apps dialog, laid out vertically in the default
        // portrait display.
        assertTrue(isPromotedAppDialog(dialog()));
        assertEquals(LinearLayout.VERTICAL, promotedAppLayout().getOrientation());
        shadowOf(a).clickMenuItem(R.id.menu_masapp);
        click(DialogInterface.BUTTON_POSITIVE);
        assertView(a, a.getString(R.string.tLinks));
        assertFalse(a.isFinishing());
    }

    private static LinearLayout promotedAppLayout() {
        // R.id.custom is the AlertDialog frame holding the custom view; its first child is the
        // layout whose orientation follows the rotation.
        return (LinearLayout) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0);
    }

    @Test
    public void a10_aTurnedScreenGetsTheLandscapeLayout() {
        MainActivity a = start();
        // A quarter turn makes the dialog build its horizontal layout.
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(a).clickMenuItem(R.id.menu_masapp);
        assertEquals(LinearLayout.HORIZONTAL, promotedAppLayout().getOrientation());
    }

    @Test
    public void a10_moreAppsFallsBackToTheWebThenToAMessage() {
        MainActivity a = start();
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.tLinksWeb)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a handler, so the store search fails and the web page is opened
        // instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(a).clickMenuItem(R.id.menu_masapp);
        click(DialogInterface.BUTTON_POSITIVE);
        assertView(a, a.getString(R.string.tLinksWeb));

        // With no handler left for either link, the user gets the eErrorMarket toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(web, "browser");
        shadowOf(a).clickMenuItem(R.id.menu_masapp);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.eErrorMarket), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a11_aboutShowsNameCopyrightYearAndBuild() {
        MainActivity a = start();
        drawer(a, 5);
        opens(a, AboutActivity.class);
        shadowOf(a).clickMenuItem(R.id.menu_about);
        Intent about = opens(a, AboutActivity.class);

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String text = ((TextView) screen.findViewById(R.id.about_text)).getText().toString();
        // Each part must appear somewhere in the text; the version name and code come from
        // BuildConfig.
        for (String part : new String[]{"Camera Folders", "IxraNix", "2016", BuildConfig.VERSION_NAME, "" + BuildConfig.VERSION_CODE}) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void a12_exitWhenNotRatedAsksThenShowsOtherAppsAndCloses() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_salir);
        // Without voteDone, exit first shows the rating prompt, not the promoted-apps dialog.
        assertFalse(isPromotedAppDialog(dialog()));
        // Declining to rate opens a feedback mail chooser and then the promoted-apps dialog; the
        // screen closes only when that one is dismissed.
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = chosen(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The @ is restored because the mailto URI may carry it encoded as %40.
        assertEquals("mailto:feedback@apps.example", mail.getData().toString().replace("%40", "@"));
        assertTrue(isPromotedAppDialog(dialog()));
        assertFalse(a.isFinishing());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void a12_exitWithARatingFinishesAtOnce() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_salir);
        // Rating from the exit prompt opens the store page and finishes the screen at once.
        click(DialogInterface.BUTTON_POSITIVE);
        assertView(a, "market://details?id=" + PACKAGE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void a12_exitOnceRatedGoesStraightToOtherApps() {
        // Stored before the start, so exit skips the rating prompt.
        prefs.edit().putBoolean("voteDone", true).commit();
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.menu_salir);
        assertTrue(isPromotedAppDialog(dialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        assertView(a, a.getString(R.string.tLinks));
        assertTrue(a.isFinishing());
    }

    @Test
    public void a13_theHeaderProfileSendsFeedbackToItsAddress() {
        MainActivity a = start();
        Drawer drawer = a.getNavDrawerExt().getDrawer();
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        // Clicks the header's current account view.
        drawer.getHeader().findViewById(R.id.material_drawer_account_header_current).performClick();
        Intent mail = chosen(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@apps.example", mail.getData().toString().replace("%40", "@"));
    }

    private static boolean scrollReachesTheBottom(MainActivity a) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) a.findViewById(R.id.scrollLayout).getLayoutParams();
        // getRules() is indexed by rule verb; a nonzero entry means ALIGN_PARENT_BOTTOM is set.
        return params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0;
    }

    /** The camera button is laid out in the lower half of the main screen. */
    private static boolean fabInTheLowerHalf(MainActivity a) {
        // Idling finishes layout so getTop and getHeight hold real values.
        shadowOf(Looper.getMainLooper()).idle();
        View fab = a.findViewById(R.id.fab);
        return fab.getTop() > ((View) fab.getParent()).getHeight() / 2;
    }

    @Test
    public void a14_anUnpaidPurchaseKeepsTheAds() {
        MainActivity a = start();
        // An unpaid purchase keeps the ad view and the flag, shows removeads_unpaid, and leaves
        // the scroll area above the ads.
        drawer(a, 7);
        assertNotNull(a.findViewById(R.id.adView));
        assertFalse(prefs.getBoolean("bAppComprada", false));
        assertEquals(a.getString(R.string.removeads_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(scrollReachesTheBottom(a));
    }

    @Test
    public void a14_aPaidPurchaseRemovesTheAdsNowAndAtTheNextStart() {
        MainActivity a = start();
        // Set after start, so only the drawer purchase sees a paid answer.
        StoreBilling.setPaidForTesting(true);
        drawer(a, 7);
        assertNull(a.findViewById(R.id.adView));
        assertTrue(prefs.getBoolean("bAppComprada", false));
        assertTrue(scrollReachesTheBottom(a));
        assertTrue(fabInTheLowerHalf(a));

        // Turned back to unpaid before the second start, so the ads can only be kept off by the
        // stored bAppComprada flag.
        StoreBilling.setPaidForTesting(false);
        MainActivity again = start();
        assertNull(again.findViewById(R.id.adView));
        assertTrue(scrollReachesTheBottom(again));
        assertTrue(fabInTheLowerHalf(again));
    }

    @Test
    public void a15_helpIsHiddenAndWithoutATutorialConsumedAndOpensNothing() {
        MainActivity a = start();
        // The help item exists in the toolbar menu but is hidden.
        assertFalse(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_ayuda).isVisible());
        // clickMenuItem returns true because the item is still handled, yet no screen is started.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_ayuda));
        assertNull(next(a));
    }
}
