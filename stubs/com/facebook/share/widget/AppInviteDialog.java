package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook app invite dialog (it needs Facebook's sign-in and servers): the app
 * link goes to the system share sheet as plain text.
 */
public class AppInviteDialog {
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        ShareDialog.share(activity, content.getApplinkUrl());
    }
}
