package com.ixranix.utils.review;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixranix.utils.R;
import com.ixranix.utils.ShareUtils;

/**
 * Asks whether the user likes the app: yes rates it as SimpleReviewDialog does, no opens a
 * feedback mail and reports to the negative review listener.
 */
public class ReviewDialog extends SimpleReviewDialog {
    private final String feedbackMail;
    private NegativeReviewListener negativeReviewListener;

    public ReviewDialog(Activity activity, String feedbackMail) {
        super(activity);
        this.feedbackMail = feedbackMail;
    }

    public void setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
    }

    @Override
    public void showAlways() {
        show(R.string.app_name, R.string.review_like, R.string.review_yes, R.string.review_no);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            ShareUtils.sendFeedback(activity, feedbackMail);
            if (negativeReviewListener != null) {
                negativeReviewListener.onNegativeReview(which);
            }
        } else {
            super.onClick(dialog, which);
        }
    }
}
