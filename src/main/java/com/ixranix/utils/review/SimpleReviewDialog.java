/*
 * Shows an alert in the app's dialog theme asking the user to rate the app; show skips it once the
 * voteDone preference is set, while showAlways ignores that flag. The same object listens to both
 * buttons, so subclasses change the texts through the protected show and the behaviour by
 * overriding onClick.
 */
package com.ixranix.utils.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.ixranix.utils.R;
import com.ixranix.utils.ShareUtils;
import com.ixranix.utils.ThemeUtils;

/**
 * Asks the user to rate the app in the store. Either button reports to the review listener.
 */
public class SimpleReviewDialog implements DialogInterface.OnClickListener {
    /**
     * Protected so subclasses can start their own actions from it.
     */
    protected final Activity activity;
    private ReviewListener reviewListener;

    public SimpleReviewDialog(Activity activity) {
        this.activity = activity;
    }

    public void setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
    }

    /**
     * Shows nothing and returns false once the user has rated ("voteDone").
     */
    public boolean show() {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("voteDone", false)) {
            return false;
        }
        showAlways();
        return true;
    }

    public void showAlways() {
        show(R.string.tVote1, R.string.review_rate, R.string.review_rate_now, R.string.review_later);
    }

    protected void show(int title, int message, int positive, int negative) {
        new AlertDialog.Builder(activity, ThemeUtils.getAlertDialogTheme(activity))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, this)
                .setNegativeButton(negative, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button calls ShareUtils.vote; the listener hears every button, the
        // negative one too.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ShareUtils.vote(activity);
        }
        if (reviewListener != null) {
            reviewListener.onReview(which);
        }
    }
}
