/*
 * Routes options-menu selections of a FragmentActivity to settings, sharing, rating, promoted
 * apps, about, help and exit actions, logging each choice to Crashlytics and some to Answers. The
 * activity passes each MenuItem to procesaOpcion. About and help only work once their activity
 * classes have been set. Exit runs in two steps: a review dialog is shown with this object as its
 * listener. The app then closes at once if the dialog declines to show, or later from onReview or
 * onNegativeReview, which both lead into finalizaAplicacion.
 */
package com.ixranix.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.utils.review.NegativeReviewListener;
import com.ixranix.utils.review.ReviewDialog;
import com.ixranix.utils.review.ReviewListener;
import com.ixranix.utils.review.SimpleReviewDialog;

public class MenuOpciones implements ReviewListener, NegativeReviewListener {
    private static final String TAG = "MenuOpciones";
    /**
     * Host activity used to start intents, read boolean resources, build dialogs and finish the
     * app; finalizaAplicacion also casts it to the promoted-dialog listener.
     */
    private final FragmentActivity context;

    // Atributos de tipo class para about y tutorial
    private Class aboutActivityClass = null;
    private Class tutorialActivityClass = null;

    public MenuOpciones(FragmentActivity context) {
        this.context=context;
    }
    /**
     * Until these are called the classes stay null, and the about and help options are consumed
     * without opening anything.
     */
    public void setAboutActivity(Class context) { aboutActivityClass=context; }
    public void setTutorialActivity(Class context) { tutorialActivityClass=context; }

    /**
     * Returns false only for an id it does not recognise, so the caller can fall back to default
     * handling; every known id returns true, even when nothing was launched.
     */
    public boolean procesaOpcion(MenuItem item) {
        Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion");
        if (item.getItemId () == R.id.menu_config) {
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_config");
            Answers.getInstance().logCustom(new CustomEvent("Settings"));
            Intent myIntent = new Intent (context, SimpleSettingsActivity.class);
            context.startActivity (myIntent);
        } else if (item.getItemId () == R.id.menu_recomendar) {
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_recomendar");
            ShareUtils.publishFacebook(context);
        } else if (item.getItemId () == R.id.menu_votar) {
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_votar");
            // The advancedReviewDialog flag picks the dialog type; here showAlways is used,
            // whereas the exit path calls show and acts on its result.
            if (context.getResources().getBoolean(R.bool.advancedReviewDialog)) {
                new ReviewDialog(context, "feedback@apps.example").showAlways();
            } else {
                new SimpleReviewDialog(context).showAlways();
            }
        } else if (item.getItemId () == R.id.menu_masapp) {
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_masapp");
            new PromotedAppDialog(context).show();
        } else if (item.getItemId () == R.id.menu_about) {
            if (aboutActivityClass == null) return true;
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_about");
            Answers.getInstance().logCustom(new CustomEvent("About"));
            Intent myIntent = new Intent (context, aboutActivityClass);
            context.startActivity (myIntent);
        } else if (item.getItemId () == R.id.menu_ayuda) {
            if (tutorialActivityClass == null) return true;
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_ayuda");
            Answers.getInstance().logCustom(new CustomEvent("Help").putCustomAttribute("Type","General"));
            Intent myIntent = new Intent (context, tutorialActivityClass);
            context.startActivity (myIntent);
        }else if (item.getItemId () == R.id.menu_salir) {
            Crashlytics.log(Log.DEBUG,TAG,"procesaOpcion: menu_salir");
            Answers.getInstance().logCustom(new CustomEvent("Exit"));
            if (context.getResources().getBoolean(R.bool.advancedReviewDialog)) {
                // With the advanced dialog both positive and negative outcomes come back to this
                // object; the simple one registers only the review listener.
                ReviewDialog dialog = (new ReviewDialog(context, "feedback@apps.example"));
                dialog.setReviewListener(this);
                dialog.setNegativeReviewListener(this);
                // Muestra el dialogo
                if (!dialog.show()) {
                    // A false result from show means no dialog appeared, so the app is closed now
                    // instead of waiting for a callback.
                    finalizaAplicacion();
                }
            } else {
                SimpleReviewDialog dialog = new SimpleReviewDialog(context);
                dialog.setReviewListener(this);
                // Muestra el dialogo
                if (!dialog.show()) {
                    finalizaAplicacion();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * When the promotedapp flag is set the app is not finished here; the promoted dialog is shown
     * and the host activity, as its listener, handles the buttons.
     */
    private void finalizaAplicacion() {
        if (context.getResources().getBoolean(R.bool.promotedapp)) {
            // Muestra el dialogo de aplicaciones promocionadas
            PromotedAppDialog dialog = new PromotedAppDialog(context);
            // The host activity must implement PromotedAppDialogListener, otherwise this cast
            // throws ClassCastException.
            dialog.setListener((PromotedAppDialog.PromotedAppDialogListener) context);
            dialog.show();
        } else {
            context.finish();
        }
    }

    /**
     * A result of -1 finishes the activity at once; any other value, for example 0, goes through
     * finalizaAplicacion and may still show the promoted dialog first.
     */
    @Override
    public void onReview(int result) {
        if (result == -1) {
            // Final de la aplicación
            context.finish();
        } else {
            finalizaAplicacion();
        }
    }

    /**
     * Same rule as onReview: -1 finishes directly, anything else goes through finalizaAplicacion.
     */
    @Override
    public void onNegativeReview(int result) {
        if (result == -1) {
            // Final de la aplicación
            context.finish();
        } else {
            finalizaAplicacion();
        }
    }

}
