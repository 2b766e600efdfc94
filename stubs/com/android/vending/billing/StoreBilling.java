package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the store's billing service, which can't be reached here: every purchase answers
 * unpaid. Only a test's own call to setPaidForTesting can make it answer paid.
 */
public final class StoreBilling {
    private static final String TAG = "StoreBilling";
    private static boolean paid = false;

    private StoreBilling() {
    }

    /** Asks the store to buy productId; true only when it was paid. */
    public static boolean purchase(Activity activity, String productId) {
        Log.i(TAG, "purchase " + productId + " for " + activity.getPackageName() + ": " + (paid ? "paid" : "unpaid"));
        return paid;
    }

    public static void setPaidForTesting(boolean value) {
        paid = value;
    }
}
