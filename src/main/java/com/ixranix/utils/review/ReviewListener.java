package com.ixranix.utils.review;

public interface ReviewListener {
    /**
     * @param result the DialogInterface button that closed the dialog
     */
    void onReview(int result);
}
