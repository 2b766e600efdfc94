package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook share dialog (it needs Facebook's sign-in and servers): the link goes
 * to the system share sheet as plain text.
 */
public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        share(activity, content.getContentUrl().toString());
    }

    static void share(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
