/*
 * Intro slides built on AppIntro that switch themselves off once the user leaves them. Skip, Done
 * and Back each set tutorialEnabled to false in the default shared preferences and log a
 * MaterialTutorial event. Its Exit attribute is Done only for the done button and Skip otherwise.
 * Each then calls the superclass handler and finishes.
 */
package com.ixranix.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.github.paolorotolo.appintro.AppIntro;

public class TutorialActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // This flag is cleared on every exit path, so code reading it sees the tutorial as
        // finished even when it was skipped.
        editor.putBoolean("tutorialEnabled", false);
        editor.apply();
        Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Skip"));
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tutorialEnabled", false);
        editor.apply();
        Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Done"));
        super.onDonePressed(currentFragment);
        finish();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("tutorialEnabled", false);
        editor.apply();
        Answers.getInstance().logCustom(new CustomEvent("MaterialTutorial").putCustomAttribute("Exit", "Skip"));
        // Back counts as a skip: the preference write and the event match onSkipPressed, and both
        // happen before the default back handling runs.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
