/*
 * Shared base for the app's activities. onCreate applies the saved theme before the platform
 * builds any view, and subclasses call start after setContentView so the toolbar, the status bar
 * colour and, on a screen marked by setMainActivity, the drawer and options menu are wired to
 * views that exist. The remove-ads purchase stores a flag in the default shared preferences, which
 * start reads again on the main screen to drop the ad view. Both answers of the promoted-app
 * dialog close the activity.
 */
package com.ixranix.base;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.vending.billing.StoreBilling;
import com.crashlytics.android.Crashlytics;
import com.ixranix.utils.BillingInterface;
import com.ixranix.utils.MenuOpciones;
import com.ixranix.utils.NavDrawerExt;
import com.ixranix.utils.PromotedAppDialog;
import com.ixranix.utils.R;
import com.ixranix.utils.ThemeUtils;

/**
 * Common base of the app's screens: the chosen theme, the toolbar and, on the main screen, the
 * navigation drawer, the options menu and the remove-ads purchase.
 */
public class BaseActivity extends AppCompatActivity
        implements BillingInterface, PromotedAppDialog.PromotedAppDialogListener {
    private static final String TAG = "BaseActivity";
    private static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * Must be set before start, which reads it only once.
     */
    private boolean bMainActivity = false;
    private NavDrawerExt navDrawerExt;
    /**
     * Both stay null on screens that are not main, and their getters return null there.
     */
    private MenuOpciones menuOpciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        ThemeUtils.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
    }

    protected void setMainActivity() {
        bMainActivity = true;
    }

    /**
     * Called after setContentView.
     */
    protected void start() {
        Crashlytics.log(Log.DEBUG, TAG, "start");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ThemeUtils.setStatusBarColor(this);
        if (bMainActivity) {
            navDrawerExt = new NavDrawerExt(this);
            menuOpciones = new MenuOpciones(this);
            // Lets the drawer's remove-ads item reach removeAds on this activity.
            navDrawerExt.setBillingActivity(this);
            checkAppComprada();
        }
    }

    public NavDrawerExt getNavDrawerExt() {
        return navDrawerExt;
    }

    public MenuOpciones getMenuOpciones() {
        return menuOpciones;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On screens that are not main, menuOpciones is null and every item goes to the platform's
        // handling.
        if (menuOpciones != null && menuOpciones.procesaOpcion(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void removeAds() {
        Crashlytics.log(Log.DEBUG, TAG, "removeAds");
        // On a completed purchase the flag is saved before the ad is removed, so later starts drop
        // the ad through checkAppComprada; otherwise a long toast says it was not paid.
        if (StoreBilling.purchase(this, SKU_REMOVE_ADS)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bAppComprada", true).apply();
            executeRemoveAds();
        } else {
            Toast.makeText(this, R.string.removeads_unpaid, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hook for subclasses that need more done after a purchase than removing the ad view.
     */
    protected void executeRemoveAds() {
        removeAdView();
    }

    protected void checkAppComprada() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bAppComprada", false)) {
            removeAdView();
        }
    }

    /**
     * The ad view is taken out of its parent, not hidden; a later call finds none and does
     * nothing.
     */
    private void removeAdView() {
        View adView = findViewById(R.id.adView);
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    @Override
    public void onPromotedDialogPositiveClick() {
        finish();
    }

    @Override
    public void onPromotedDialogNegativeClick() {
        finish();
    }
}
