/*
 * Settings screen built from R.xml.pref_general and tinted with the current theme's colors. It
 * closes itself as soon as the pref_theme value changes and logs the chosen theme. It listens to
 * the default shared preferences from onCreate until onDestroy.
 */
package com.ixranix.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SimpleSettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load preferences
        addPreferencesFromResource(R.xml.pref_general);
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and removed in onDestroy, so the listener lives exactly as long as this
        // screen.
        preferences.registerOnSharedPreferenceChangeListener(this);
        getListView().setBackgroundColor(ThemeUtils.getColorFromName(this, "primary_medium"));
        ThemeUtils.setStatusBarColor(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the theme key triggers anything; changes to other keys leave the screen open.
        if (key.equals("pref_theme")) {
            Answers.getInstance().logCustom(new CustomEvent("Theme").putCustomAttribute("Theme", sharedPreferences.getString(key, "default")));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    protected boolean isValidFragment(String fragmentName) {
        return true;
    }

}
