/*
 * Drives three small screens: the help screen, which shows an image named in its intent, the
 * tutorial, which turns itself off, and SimpleReviewDialog. Each test builds its screen through
 * Robolectric, acts with clicks or direct callbacks, and then reads the finishing state, the
 * default preferences or the started intents. The tutorial needs a subclass that adds a slide,
 * because the base activity is started without one.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.paolorotolo.appintro.AppIntroFragment;
import com.ixranix.utils.review.ReviewListener;
import com.ixranix.utils.review.SimpleReviewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs L11 and L12, and the simple review dialog that R.bool.advancedReviewDialog can choose.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void helpShowsTheGivenImageAndExitCloses() {
        // The image to show travels as a drawable resource id in the "imageResource" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("imageResource", R.drawable.company_back);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ImageView image = (ImageView) help.findViewById(R.id.image);
        assertEquals(R.drawable.company_back, shadowOf(image.getDrawable()).getCreatedFromResId());
        ((ViewGroup) image.getParent()).getChildAt(1).performClick();
        assertTrue(help.isFinishing());
    }

    private static boolean tutorialEnabled() {
        // Defaults to true, so a missing key counts as enabled and a false result proves the
        // tutorial wrote the key.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("tutorialEnabled", true);
    }

    /** AppIntro needs a slide; the app that uses the tutorial gives its own. */
    public static class OneSlideTutorial extends TutorialActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The slide's texts and colour are only shown, never checked.
            addSlide(AppIntroFragment.newInstance("Camera Folders", "Pick a folder, take a photo", R.drawable.company_icon, Color.BLUE));
        }
    }

    @Test
    public void tutorialSkipDoneAndBackEachTurnItOffAndClose() {
        // Way 0 skips, way 1 finishes and way 2 presses back; the preferences are cleared first so
        // that each way starts with the tutorial enabled.
        for (int way = 0; way < 3; way++) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            TutorialActivity tutorial = Robolectric.buildActivity(OneSlideTutorial.class).setup().get();
            // The skip and done handlers get null as the current fragment.
            if (way == 0) tutorial.onSkipPressed(null);
            else if (way == 1) tutorial.onDonePressed(null);
            else tutorial.onBackPressed();
            assertFalse(tutorialEnabled());
            assertTrue(tutorial.isFinishing());
        }
    }

    @Test
    public void simpleReviewDialogRatesOrNotAndReportsEitherButton() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        SimpleReviewDialog dialog = new SimpleReviewDialog(a);
        dialog.setReviewListener(new ReviewListener() {
            @Override
            public void onReview(int result) {
                results.add(result);
            }
        });
        // show returns true while the dialog may still appear; it is checked again after each
        // button.
        assertTrue(dialog.show());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        assertTrue(dialog.show());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an activity, and afterwards show returns false, so the dialog
        // is not offered again.
        assertNotNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, results.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) results.get(0));
        // The listener gets the pressed button's constant, in the order the buttons were pressed.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) results.get(1));
        assertFalse(dialog.show());
    }
}
