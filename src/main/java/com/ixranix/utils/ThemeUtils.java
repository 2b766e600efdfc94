/*
 * Maps the pref_theme string in the default shared preferences to style and color resources and
 * applies them to activities. getThemeFromName picks an app or alert-dialog style, and
 * getColorFromName resolves a themed color by resource name. checkTheme compares the theme an
 * activity is running with against the preference and restarts the activity when they differ.
 * Every method rereads the preference, so a change made on the settings screen takes effect on the
 * next call.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThemeUtils {
    private static final String TAG = "ThemeUtils";
    private static final int APPTHEME = 0;
    private static final int ALERTTHEME = 1;
    private static String sTheme = "default";

    /**
     * Call this before the activity inflates its content, since a theme set afterwards does not
     * restyle views already created.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        activity.setTheme(getThemeFromName(activity, APPTHEME));
    }

    public static void setStatusBarColor(Activity mActivity) {
        if (ApiUtils.isCompatWith(Build.VERSION_CODES.LOLLIPOP)) {
            Window window = mActivity.getWindow();
            // This flag is needed for the window to draw the status bar background.
            // Window.setStatusBarColor exists only from LOLLIPOP, so both calls sit inside the
            // version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeUtils.getColorFromName(mActivity, "primary_dark"));
        }
    }

    public static void checkTheme(Activity mActivity) {
        int mTheme = ThemeUtils.getThemeId(mActivity);
        // A zero id means the reflective lookup failed; nothing is compared then, and the activity
        // keeps its theme.
        if (mTheme != 0) {
            if (ThemeUtils.getThemeFromName(mActivity, APPTHEME) != mTheme) {
                // Reload the activity with the new theme
                mActivity.finish();
                // The restart uses a bare intent for the same class, so extras from the original
                // launch intent are not carried over.
                Intent intent = new Intent(mActivity, mActivity.getClass());
                mActivity.startActivity(intent);
            }
        }

    }

    public static int getAlertDialogTheme(Context context) {
        return getThemeFromName(context, ALERTTHEME);
    }

    /**
     * Looks up a color by resource name, adding the theme name as a prefix for any non-default
     * theme: theme blue with color primary_dark resolves blue_primary_dark. getIdentifier returns
     * 0 when no such resource exists, and getColor then fails, so each theme needs every requested
     * color defined.
     */
    public static int getColorFromName(Context mContext, String color) {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(mContext);
        String mTheme = preferences.getString("pref_theme", "default");
        int id = 0;

        if (!mTheme.equals("default")) {
            color = mTheme + "_" + color;
            id = mContext.getResources().getIdentifier(color, "color", mContext.getPackageName());
            return ContextCompat.getColor(mContext, id);
        } else {
            id =  mContext.getResources().getIdentifier(color, "color", mContext.getPackageName());
            return ContextCompat.getColor(mContext, id);
        }
    }

    /**
     * Returns the AppTheme variant when type is APPTHEME and the AlertDialogCustom variant for any
     * other type. Eleven theme names are recognised, and default or any unknown value falls
     * through to the base styles.
     */
    private static int getThemeFromName(Context context, int type) {
        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
        String mTheme = preferences.getString("pref_theme", "default");

        if (mTheme.equals("blue")) {
            return type == APPTHEME ? R.style.AppTheme_blue : R.style.AlertDialogCustom_blue;
        } else if (mTheme.equals("grey")) {
            return type == APPTHEME ? R.style.AppTheme_grey : R.style.AlertDialogCustom_grey;
        } else if (mTheme.equals("dark_grey")) {
            return type == APPTHEME ? R.style.AppTheme_dark_grey : R.style.AlertDialogCustom_dark_grey;
        } else if (mTheme.equals("green")) {
            return type == APPTHEME ? R.style.AppTheme_green : R.style.AlertDialogCustom_green;
        } else if (mTheme.equals("brown")) {
            return type == APPTHEME ? R.style.AppTheme_brown : R.style.AlertDialogCustom_brown;
        } else if (mTheme.equals("blue_gray")) {
            return type == APPTHEME ? R.style.AppTheme_blue_gray : R.style.AlertDialogCustom_blue_gray;
        } else if (mTheme.equals("orange")) {
            return type == APPTHEME ? R.style.AppTheme_orange : R.style.AlertDialogCustom_orange;
        } else if (mTheme.equals("lime")) {
            return type == APPTHEME ? R.style.AppTheme_lime : R.style.AlertDialogCustom_lime;
        } else if (mTheme.equals("light_blue")) {
            return type == APPTHEME ? R.style.AppTheme_light_blue : R.style.AlertDialogCustom_light_blue;
        } else if (mTheme.equals("red")) {
            return type == APPTHEME ? R.style.AppTheme_red : R.style.AlertDialogCustom_red;
        } else if (mTheme.equals("teal")) {
            return type == APPTHEME ? R.style.AppTheme_teal : R.style.AlertDialogCustom_teal;
        }

        return type == APPTHEME ? R.style.AppTheme : R.style.AlertDialogCustom;
    }

    /**
     * Reads the activity's current theme resource id by calling the hidden Context.getThemeResId
     * method through reflection. It returns 0 whenever the lookup or the call throws.
     */
    private static int getThemeId(Activity activity) {
        try {
            Class<?> wrapper = Context.class;
            Method method = wrapper.getMethod("getThemeResId");
            method.setAccessible(true);
            return (Integer) method.invoke(activity);
        } catch (NoSuchMethodException e) {} catch (IllegalAccessException e) {}
        catch (IllegalArgumentException e) {} catch (InvocationTargetException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
