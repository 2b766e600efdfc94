/*
 * Static helpers that compare the running SDK level against given API levels and read this
 * package's install and update times from the PackageManager.
 */
package com.ixranix.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiUtils
{
   public static boolean isCompatWith(int apiLevel)
   {
      return (android.os.Build.VERSION.SDK_INT >= apiLevel);
   }

   /**
    * Both bounds are inclusive: with min 14 and max 18, levels 14 and 18 both return true.
    */
   public static boolean isBetweenVersions(int apiLevelMin, int apiLevelMax)
   {
      return ((android.os.Build.VERSION.SDK_INT >= apiLevelMin) && (android.os.Build.VERSION.SDK_INT <= apiLevelMax));
   }

   @TargetApi(14)
   public static void setFitsSystemWindowsCompat(View view)
   {
      // Below API 14 the view is left unchanged.
      if (isCompatWith(14))
      {
         view.setFitsSystemWindows(true);
      }
   }

   /**
    * True while the app was never updated, since both times match on a fresh install; on lookup
    * failure it returns false, as isInstallFromUpdate does too.
    */
   public static boolean isFirstInstall(Activity activity)
   {
      try
      {
         return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime ==
                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
      } catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
         return false;
      }
   }

   public static boolean isInstallFromUpdate(Activity activity)
   {
      try
      {
         return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime !=
                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
      } catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Formats the first install time as dd-MM-yyyy HH:mm in the device's default time zone and
    * locale, or returns the literal Error when the lookup fails.
    */
   public static String getFirstInstallTime(Activity activity)
   {
      try
      {
         long first = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
         SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
         Date resultdate = new Date(first);
         return sdf.format(resultdate);
      } catch (PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
         return "Error";
      }
   }
}
