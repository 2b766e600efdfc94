package com.ixranix.utils.review;

public interface NegativeReviewListener {
    /**
     * @param result the DialogInterface button that closed the dialog
     */
    void onNegativeReview(int result);
}
