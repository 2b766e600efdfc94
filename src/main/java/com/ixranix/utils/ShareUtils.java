/*
 * Static helpers that hand the user off to other apps: sharing a photo file, writing a feedback
 * mail, posting a link or an app invite through the Facebook SDK, and opening store or web pages.
 * Each method logs a Crashlytics breadcrumb, starts the external activity or dialog, and records
 * an Answers custom event whose Result attribute says whether the hand-off worked. Where a failure
 * to find a handling app is caught, the user gets a short toast instead of a crash. The only state
 * these methods persist is the voteDone flag that vote writes to the default shared preferences.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

public class ShareUtils {
    private static final String TAG = "ShareUtils";

    /**
     * Shares the JPEG at sCurrentPhotoPath through a chooser. The subject is tEnviaImagenT, and
     * the body joins tEnviaImagenD1, a space, the app name, tEnviaImagenD2 and the package name.
     * Any exception from starting the chooser is caught, shown as the eErrorCorreo toast and
     * logged as a Failed Send event.
     */
    public static void send(Activity mActivity, String sCurrentPhotoPath) {
        Crashlytics.log(Log.DEBUG, TAG, "send");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // Lets the receiving app read the content URI without the file itself being exported.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.tEnviaImagenT));
        Uri fileURI = null;
        File file = new File(sCurrentPhotoPath);
        try {
            // The authority is the package name plus .provider, so package com.sample.app gives
            // com.sample.app.provider; it has to match the provider declared in the manifest, and
            // getUriForFile throws when the path lies outside that provider's configured roots.
            fileURI = FileProvider.getUriForFile(mActivity, mActivity.getPackageName()+".provider", file);
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, TAG, "send: exception: "+e.getMessage());
            Crashlytics.logException(e);
            fileURI = Uri.parse("file://"+sCurrentPhotoPath);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                mActivity.getResources().getString(R.string.tEnviaImagenD1)+" "+
                        mActivity.getResources().getString(R.string.app_name)+
                        mActivity.getResources().getString(R.string.tEnviaImagenD2)+mActivity.getPackageName());
        try {
            mActivity.startActivity(Intent.createChooser(shareIntent,
                    mActivity.getResources().getString(R.string.tEnviarCorreo)));
            Answers.getInstance().logCustom(new CustomEvent("Send").putCustomAttribute("Result", "OK"));
        } catch (Exception e) {
            Crashlytics.log(Log.DEBUG, TAG, "send: exception: "+e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.eErrorCorreo),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Send").putCustomAttribute("Result", "Failed"));
        }
    }

    /**
     * Opens a mail composer addressed to tMail, passing the address both in the mailto URI and as
     * EXTRA_EMAIL. Unlike send, only ActivityNotFoundException is caught here, so other exceptions
     * reach the caller.
     */
    public static void sendFeedback(Activity mActivity, String tMail) {
        // Try to send mail using Intent
        Crashlytics.log(Log.DEBUG, TAG, "send");
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        Intent feedBackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", tMail, null));
        feedBackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{tMail});
        try {
            mActivity.startActivity(Intent.createChooser(feedBackIntent, mActivity.getResources().getString(R.string.tEnviarCorreo)));
            Answers.getInstance().logCustom(new CustomEvent("Feedback").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, TAG, "send: exception: "+e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.eErrorCorreo),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Feedback").putCustomAttribute("Result", "Failed"));
        }
    }

    /**
     * Opens the Facebook share dialog for the URL built from tAppWeb followed by the package name.
     * Nothing is caught here, and the Like event is logged as soon as show returns, whether or not
     * the user goes on to post.
     */
    public static void publishFacebook(Activity mActivity) {
        Crashlytics.log(Log.DEBUG, TAG, "publishFacebook");
        // Share using Facebook
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(mActivity.getResources().getString(R.string.tAppWeb) + mActivity.getPackageName()))
                .build();
        ShareDialog.show(mActivity, content);
        Answers.getInstance().logCustom(new CustomEvent("Like").putCustomAttribute("Result", "Facebook"));
    }

    /**
     * Tries the tLinks URI first and, if no app can view it, falls back to the tLinksWeb URI. Only
     * when both throw ActivityNotFoundException does the user see eErrorMarket and a Failed event
     * get logged.
     */
    public static void moreApp(Activity mActivity) {
        Crashlytics.log(Log.DEBUG, TAG, "moreApp");
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getResources().getString(R.string.tLinks))));
            Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException ex) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mActivity.getResources().getString(R.string.tLinksWeb))));
                Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result", "OK"));
            } catch (ActivityNotFoundException e) {
                Crashlytics.log(Log.DEBUG, TAG, "procesaOpcion: menu_masapp: exception: "+e.getMessage());
                Crashlytics.logException(e);
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.eErrorMarket),
                        Toast.LENGTH_SHORT).show();
                Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result", "Failed"));
            }
        }
    }

    /**
     * Opens the page given by tApp followed by the package name. voteDone is set to true only
     * after startActivity returns without throwing, so a missing viewer leaves the flag unset and
     * shows eErrorMarket instead.
     */
    public static void vote(Activity mActivity) {
        Crashlytics.log(Log.DEBUG, TAG, "vote");
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    mActivity.getResources().getString(R.string.tApp) + mActivity.getPackageName())));
            SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("voteDone", true);
            // apply writes the flag to disk asynchronously, while readers of the same preferences
            // see it at once.
            editor.apply();
            Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "OK"));
        } catch (ActivityNotFoundException e) {
            Crashlytics.log(Log.DEBUG, TAG, "procesaOpcion: menu_votar: exception"+e.getMessage());
            Crashlytics.logException(e);
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.eErrorMarket),
                    Toast.LENGTH_SHORT).show();
            Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "Failed"));
        }
    }

    /**
     * Shows the invite dialog with the configured app link and preview image only when
     * AppInviteDialog.canShow is true; otherwise it returns silently and logs no event.
     */
    public static void recommend(Activity mActivity) {
        Crashlytics.log(Log.DEBUG, TAG, "recommend");
        // Share using Facebook
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(mActivity.getResources().getString(R.string.facebook_app_link_url))
                    .setPreviewImageUrl(mActivity.getResources().getString(R.string.facebook_app_link_image))
                    .build();
            AppInviteDialog.show(mActivity, content);
            Answers.getInstance().logCustom(new CustomEvent("Recommend").putCustomAttribute("Result", "Facebook Invites OK"));
        }
    }
}
