/*
 * Shows a dialog inviting the user to view more apps, opening a store link on OK and reporting the
 * choice to an optional listener. Each show rebuilds the AlertDialog, choosing a landscape or
 * portrait layout from the current display rotation, and registers this object for both buttons.
 * onClick then tries the primary link, falls back to a web link, and finally shows an error toast,
 * logging the outcome as an Answers event.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

// Dialog que ofrece ver otras aplicaciones de la misma empresa
public class PromotedAppDialog implements DialogInterface.OnClickListener {
    /**
     * MenuOpciones passes the host activity here when closing the app, so its callbacks run after
     * the user picks a button.
     */
    public interface PromotedAppDialogListener {
        void onPromotedDialogPositiveClick();
        void onPromotedDialogNegativeClick();
    }
    private final Activity context;
    private PromotedAppDialogListener mListener = null;
    /**
     * Recreated by build on every show call, so the equality check in onClick only matches the
     * dialog currently displayed.
     */
    private AlertDialog alertDialog;

    public PromotedAppDialog(Activity context) {
        this.context=context;
    }

    private void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,ThemeUtils.getAlertDialogTheme(context));
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialoglayout = null;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            // Rotation 90 or 270 means landscape and uses the _h layout; 0 and 180 use the
            // portrait layout.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                dialoglayout = inflater.inflate(R.layout.dialog_promotedapp_h,null);
            } else {
                dialoglayout = inflater.inflate(R.layout.dialog_promotedapp,null);
            }
        } else {
            dialoglayout = inflater.inflate(R.layout.dialog_promotedapp,null);
        }
        builder.setView(dialoglayout);
        builder.setPositiveButton(android.R.string.ok,this);
        builder.setNegativeButton(R.string.promotedappcancel, this);
        alertDialog = builder.create();
    }

    public boolean show() {
        // Building here rather than in the constructor uses the orientation at the moment of
        // showing.
        build();
        alertDialog.show();
        // Always returns true; unlike the review dialogs, there is no case where nothing is shown.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(alertDialog)) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                if (context != null) {
                    try {
                        // tLinks is tried first; if no activity can handle it, the catch retries
                        // with tLinksWeb, and only when that also fails is the error toast shown
                        // and a Failed event logged.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.tLinks))));
                        Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result","OK"));
                    } catch (ActivityNotFoundException e) {
                        try { // prueba con el enlace web
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.tLinksWeb))));
                            Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result","OK"));
                        } catch(ActivityNotFoundException e2) {
                            Crashlytics.logException(e2);
                            Toast.makeText(context,context.getResources().getString(R.string.eErrorMarket),Toast.LENGTH_SHORT).show();
                            Answers.getInstance().logCustom(new CustomEvent("MoreApp").putCustomAttribute("Result","Failed"));
                        }
                    }
                }
                // The positive callback fires whether or not a link could be opened.
                if (mListener != null) {
                    mListener.onPromotedDialogPositiveClick();
                }
            } else if (which == AlertDialog.BUTTON_NEGATIVE && mListener != null) {
                // Without a listener the negative button only closes the dialog.
                mListener.onPromotedDialogNegativeClick();
            }
            alertDialog.hide();
        }
    }
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public PromotedAppDialog setListener(PromotedAppDialogListener mListener) {
        this.mListener=mListener;
        return this;
    }
}
