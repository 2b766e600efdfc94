/*
 * View helpers for sliding button bars in and out, reading the display rotation, making view ids
 * and hiding the soft keyboard. hideButtonBar and changeButtonBar choose slide animations from
 * HideDirection and pair each animation with the matching visibility change. hideButtonBar also
 * swaps a chevron icon to show which way the bar can be brought back. The id generator keeps a
 * shared atomic counter and is the only stateful member.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    private static final String TAG = "ViewUtils";
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Toggles the bar: a visible bar slides out and becomes INVISIBLE, and a bar in any other
     * state slides in and becomes VISIBLE. Only Left, Right and Up have their own animations; Down
     * and the combined directions such as LeftRight use the down animations.
     */
    public static void hideButtonBar(Context mContext, LinearLayout pButtonsLay, ImageView pPassImageView, HideDirection direction) {
        Crashlytics.log(Log.DEBUG, TAG, "hideButtonBar");
        if (pButtonsLay.getVisibility() == View.VISIBLE) {
            Animation animation;
            if (direction == HideDirection.Left) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
            } else if (direction == HideDirection.Right) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
            } else if (direction == HideDirection.Up) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
            }
            pButtonsLay.startAnimation(animation);
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the surrounding
            // views do not shift.
            pButtonsLay.setVisibility(View.INVISIBLE);
            if (pPassImageView != null) {
                // After hiding to the left the icon points right, and after hiding in any other
                // direction it points left; showing reverses this.
                if (direction == HideDirection.Left) {
                    ImageUtils.applySampledResourceToImageView(mContext.getResources(), R.drawable.ic_chevron_right_black_24dp, pPassImageView, false);
                } else {
                    ImageUtils.applySampledResourceToImageView(mContext.getResources(), R.drawable.ic_chevron_left_black_24dp, pPassImageView, false);
                }
            }
        } else {
            Animation animation;
            if (direction == HideDirection.Left) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
            } else if (direction == HideDirection.Right) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
            } else if (direction == HideDirection.Up) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_down);
            }
            pButtonsLay.startAnimation(animation);
            pButtonsLay.setVisibility(View.VISIBLE);
            if (pPassImageView != null) {
                if (direction == HideDirection.Left) {
                    ImageUtils.applySampledResourceToImageView(mContext.getResources(), R.drawable.ic_chevron_left_black_24dp, pPassImageView, false);
                } else {
                    ImageUtils.applySampledResourceToImageView(mContext.getResources(), R.drawable.ic_chevron_right_black_24dp, pPassImageView, false);
                }
            }
        }
    }

    /**
     * Swaps two bars in one step: pButtonsFromLay slides out and becomes INVISIBLE while
     * pButtonsToLay slides in and becomes VISIBLE. The combined directions pair different
     * animations, for example LeftRight uses slide_out_left with slide_in_right. Down and any
     * unmatched value use the down animations for both bars.
     */
    public static void changeButtonBar(Context mContext, LinearLayout pButtonsFromLay, LinearLayout pButtonsToLay, HideDirection direction) {
        Crashlytics.log(Log.DEBUG, TAG, "changeButtonBar");

        Animation animationOut;
        Animation animationIn;

        if (direction == HideDirection.Left) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        } else if (direction == HideDirection.Right) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        } else if (direction == HideDirection.Up) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up);
        } else if (direction == HideDirection.LeftRight) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        } else if (direction == HideDirection.RightLeft) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        } else if (direction == HideDirection.UpDown) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_up);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_down);
        } else if (direction == HideDirection.DownUp) {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_up);
        } else {
            animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_down);
            animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_down);
        }

        pButtonsFromLay.startAnimation(animationOut);
        pButtonsFromLay.setVisibility(View.INVISIBLE);

        pButtonsToLay.startAnimation(animationIn);
        pButtonsToLay.setVisibility(View.VISIBLE);
    }

    /**
     * @param context activity, fragment, application, service etc
     * @return current screen rotation
     */
    public static int getRotation(Context context) {
        // Converts the Surface rotation constant to degrees; ROTATION_0 or any other value gives
        // 0.
        final int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * @param context activity, fragment, application, service etc
     * @return current screen orientation
     */
    public static int getOrientation(Context context) {
        // Rotations of 0 or 180 count as portrait, and 90 or 270 count as landscape.
        if (getRotation(context) == 0 || getRotation(context) == 180)
            return ViewUtils.ORIENTATION_PORTRAIT;
        else
            return ViewUtils.ORIENTATION_LANDSCAPE;
    }

    /**
     * Shared counter for generateViewId; it starts at 1, so the first id handed out is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateViewId() {
        // Compare-and-set loop: if another thread moves the counter between get and compareAndSet,
        // the attempt is retried with the new value, so concurrent callers never receive the same
        // id within one cycle.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: when the counter holds 0x00FFFFFF, that value is returned and the counter
            // restarts at 1, so ids stay within 1 to 0x00FFFFFF.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Hides keyboard
     *
     * @param currentActivity
     * @param view
     */
    public static void hideKeyboard(Activity currentActivity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The token comes from the root view, so any attached view in the window will do; a flags
        // value of 0 asks for no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
    }

    /**
     * Slide directions. The single directions serve both helpers, while LeftRight, RightLeft,
     * UpDown and DownUp only get their own animations in changeButtonBar.
     */
    public enum HideDirection {
        Left, Right, Up, Down, LeftRight, RightLeft, UpDown, DownUp
    }
}
