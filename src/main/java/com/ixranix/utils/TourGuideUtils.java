/*
 * Records which views have already had their first-run help, keyed by each view's tag in a private
 * preferences file named after the package. showTooltip handles a single view.
 * addTooltipToSequence queues elements that playTooltipSequence then handles in one go before
 * clearing the queue. When the initialHelp boolean resource is false, every public method returns
 * at once.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

public class TourGuideUtils {
    private final String TAG = "TourGuideUtils";
    private Activity activity;
    private SharedPreferences sharedPrefs;
    private boolean bHelpEnabled = false;

    /**
     * Queue filled by addTooltipToSequence and emptied by hideTooltip or playTooltipSequence.
     */
    private ArrayList<TooltipElement> tooltipElements = new ArrayList<TooltipElement>();
    class TooltipElement {
        View view;
        String title;
        String description;
        int gravity;

        public TooltipElement() {
        }
    }


    public TourGuideUtils(Activity activity) {
        this.activity = activity;
        sharedPrefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        bHelpEnabled = activity.getResources().getBoolean(R.bool.initialHelp);
    }

    public void showTooltip(View theView, String title, String description, int direction) {
        if (!bHelpEnabled) {
            return;
        }

        Crashlytics.log(Log.DEBUG, TAG, "showTooltip");
        // isShowingTooltip returns false in every case, so this guard never returns early.
        if (isShowingTooltip()) {
            return;
        }

        boolean toShow = false;
        // The tag string is the preference key, and an untagged view is never treated as new. A
        // missing key defaults to true, so the first call for tag btnOk logs an event and stores
        // btnOk=false, and later calls for that tag do nothing.
        if (theView.getTag() != null) {
            toShow = sharedPrefs.getBoolean(theView.getTag().toString(), true);
        }
        if (toShow) {
            Answers.getInstance().logCustom(new CustomEvent("TourGuide").putCustomAttribute("View", ""+theView.getTag()));
            Animation enterAnimation = new AlphaAnimation(1f, 1f);
            enterAnimation.setDuration(1);
            enterAnimation.setFillAfter(true);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(theView.getTag().toString(), false);
            editor.apply();
        }
    }

    public void hideTooltip() {
        if (!bHelpEnabled) {
            return;
        }

        tooltipElements.clear();
    }

    public void addTooltipToSequence(View theView, String title, String description, int direction) {
        if (!bHelpEnabled) {
            return;
        }

        TooltipElement aTooltip = new TooltipElement();
        aTooltip.view = theView;
        aTooltip.title = title;
        aTooltip.description = description;
        aTooltip.gravity = direction;
        tooltipElements.add(aTooltip);
    }

    public void playTooltipSequence() {
        if (!bHelpEnabled) {
            return;
        }
        Crashlytics.log(Log.DEBUG, TAG, "playTooltipSequence");
        // A sequence needs at least two elements; a shorter queue is dropped without logging any
        // event.
        if (tooltipElements.size() < 2) {
            tooltipElements.clear();
            return;
        }
        if (isShowingTooltip()) {
            return;
        }

        boolean toShow = false;
        // Only the first queued element's tag is checked and marked as shown; the other elements
        // are discarded when the queue is cleared below.
        if (tooltipElements.get(0).view.getTag() != null) {
            toShow = sharedPrefs.getBoolean(tooltipElements.get(0).view.getTag().toString(), true);
        }
        if (toShow) {
            Answers.getInstance().logCustom(new CustomEvent("TourGuide").putCustomAttribute("View", ""+tooltipElements.get(0).view.getTag()));
            Animation enterAnimation = new AlphaAnimation(1f, 1f);
            enterAnimation.setDuration(1);
            enterAnimation.setFillAfter(true);

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(tooltipElements.get(0).view.getTag().toString(), false);
            editor.apply();
        }
        tooltipElements.clear();
    }

    private boolean isShowingTooltip(){
        return false;
    }


}
