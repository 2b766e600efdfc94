/*
 * Asks the user to rate the app until they accept. The constructor loads the voteDone flag and a
 * click counter from default SharedPreferences; compruebaVotoPorDias prompts once a configured
 * number of days has passed since a stored date, and compruebaVotoPorClicks prompts on each
 * configured multiple of clicks. Accepting in either dialog persists voteDone, sets the field so
 * later checks on this instance stop at once, and opens the store page built from a resource
 * prefix plus the package name.
 */
package com.ixranix.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.GregorianCalendar;

public class DialogVoto
{
   private static final String TAG = "DialogVoto";

   /**
    * Mirrors the voteDone preference; set by the OK buttons so both checks become no-ops without
    * rereading preferences.
    */
   private boolean voteDone;
   /**
    * Running total of counted clicks, persisted under numClicks on every increment.
    */
   private int numClicks;
   private final Context context;

   public DialogVoto(Context context)
   {
      this.context = context;
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

      // Missing keys default to false and 0, as on a first run.
      voteDone = sharedPref.getBoolean("voteDone", false);
      numClicks = sharedPref.getInt("numClicks", 0);
   }

   /**
    * Returns true only when it shows the dialog; false when already voted or the waiting period
    * has not passed.
    */
   public boolean compruebaVotoPorDias()
   {
      if (!voteDone)
      {
         boolean callDialog;
         int year, month, day;
         GregorianCalendar lastDate;

         GregorianCalendar hoy = new GregorianCalendar();

         callDialog = false;
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

         year = sharedPref.getInt("voteYear", 0);
         month = sharedPref.getInt("voteMonth", 0);
         day = sharedPref.getInt("voteDay", 0);

         // A stored year of 0 means no date yet, so today is saved and the period starts now.
         if (year == 0)
         {
            SharedPreferences.Editor editor = sharedPref.edit();
            year = hoy.get(GregorianCalendar.YEAR);
            editor.putInt("voteYear", year);
            // MONTH is zero-based and stored as-is, which matches the GregorianCalendar
            // constructor used below.
            month = hoy.get(GregorianCalendar.MONTH);
            editor.putInt("voteMonth", month);
            day = hoy.get(GregorianCalendar.DAY_OF_MONTH);
            editor.putInt("voteDay", day);
            editor.apply();
         }

         // The stored date is at midnight and adding iNumDias via DAY_OF_WEEK advances that many
         // days: with iNumDias 3 and a date saved on day D, the dialog appears any time after
         // midnight of day D+3.
         lastDate = new GregorianCalendar(year, month, day);
         lastDate.add(GregorianCalendar.DAY_OF_WEEK,
                      context.getResources().getInteger(R.integer.iNumDias));

         if (lastDate.before(hoy))
            // Llamamos al dialog
            callDialog = true;
         if (callDialog)
         {
            AlertDialog alertDialog;

            alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setTitle(context.getResources().getString(R.string.tVote1));
            alertDialog.setIcon(R.drawable.vista_networking_emoticon_128);
            // setting the button for alertDialog
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                  new DialogInterface.OnClickListener()
                                  {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which)
                                     {
                                        // Persists voteDone first, so the prompt stops even if the
                                        // store cannot be opened.
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("voteDone", true);
                                        editor.apply();
                                        voteDone = true;
                                        // The URI is the tApp string followed directly by the
                                        // package name, so tApp must end where the package id
                                        // belongs.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                                   Uri.parse(context.getResources().getString(R.string.tApp) + context.getPackageName()));
                                        try
                                        {
                                           context.startActivity(intent);
                                           Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "OK"));
                                        } catch (ActivityNotFoundException e)
                                        {
                                           // No app handles the intent: it is logged, eErrorMarket
                                           // is shown as a toast and a Failed Vote event is
                                           // recorded; voteDone stays true.
                                           Crashlytics.log(Log.DEBUG, TAG, "procesaOpcion: menu_votar: exception" + e.getMessage());
                                           Crashlytics.logException(e);
                                           Toast.makeText(context,
                                                          context.getResources().getString(R.string.eErrorMarket),
                                                          Toast.LENGTH_SHORT).show();
                                           Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "Failed"));
                                        }
                                     }
                                  });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel),
                                  new DialogInterface.OnClickListener()
                                  {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which)
                                     {
                                        // Cancel saves today as the new start date, so the next
                                        // prompt waits another full iNumDias days.
                                        GregorianCalendar hoy = new GregorianCalendar();
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPref.edit();

                                        editor.putInt("voteYear", hoy.get(GregorianCalendar.YEAR));
                                        editor.putInt("voteMonth", hoy.get(GregorianCalendar.MONTH));
                                        editor.putInt("voteDay", hoy.get(GregorianCalendar.DAY_OF_MONTH));
                                        editor.apply();
                                     }
                                  });
            // Mostramos el mensaje
            alertDialog.setMessage(context.getResources().getString(R.string.tVote2));
            alertDialog.show();
            // The dialog is only shown here; its buttons run later, after this method has
            // returned.
            return true;
         }
      }
      return false;
   }

   /**
    * Counts one click unless already voted and shows the same rating dialog when the total is a
    * multiple of iNumClicks; with iNumClicks 5 that is the 5th, 10th and so on. iNumClicks must be
    * nonzero or the modulo throws ArithmeticException.
    */
   public void compruebaVotoPorClicks()
   {
      if (!voteDone)
      {
         numClicks++;
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor editor = sharedPref.edit();
         // The count is saved before the check, so it keeps growing across sessions.
         editor.putInt("numClicks", numClicks);
         editor.apply();
         if ((numClicks % context.getResources().getInteger(R.integer.iNumClicks)) == 0)
         {
            AlertDialog alertDialog;

            alertDialog = new AlertDialog.Builder(context).create();

            alertDialog.setTitle(context.getResources().getString(R.string.tVote1));
            alertDialog.setIcon(R.drawable.vista_networking_emoticon_128);
            // setting the button for alertDialog
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                  new DialogInterface.OnClickListener()
                                  {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which)
                                     {
                                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean("voteDone", true);
                                        editor.apply();
                                        voteDone = true;
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                                   Uri.parse(context.getResources().getString(R.string.tApp) + context.getPackageName()));
                                        try
                                        {
                                           context.startActivity(intent);
                                           Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "OK"));
                                        } catch (ActivityNotFoundException e)
                                        {
                                           Crashlytics.log(Log.DEBUG, TAG, "procesaOpcion: menu_votar: exception" + e.getMessage());
                                           Crashlytics.logException(e);
                                           Toast.makeText(context,
                                                          context.getResources().getString(R.string.eErrorMarket),
                                                          Toast.LENGTH_SHORT).show();
                                           Answers.getInstance().logCustom(new CustomEvent("Vote").putCustomAttribute("Result", "Failed"));
                                        }
                                     }
                                  });
            // Cancel changes nothing; the counter keeps going, so the dialog returns after another
            // iNumClicks clicks.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel),
                                  new DialogInterface.OnClickListener()
                                  {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which)
                                     {
                                     }
                                  });
            // Mostramos el mensaje
            alertDialog.setMessage(context.getResources().getString(R.string.tVote2));
            alertDialog.show();
         }
      }
   }

   /**
    * Declares callbacks for the two dialog buttons; the dialogs here use their own inline
    * listeners.
    */
   public interface DialogVotoListener
   {
      void onDialogPositiveClick();

      void onDialogNegativeClick();
   }
}
