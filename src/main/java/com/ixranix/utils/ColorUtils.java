/*
 * Resolves a theme color attribute for a context into a packed color int.
 */
package com.ixranix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;

public class ColorUtils
{
   private static final String TAG = "ColorUtils";

   // Para devolver el color de la temática en la que estemos
   public static int fetchColor(Context context, int color)
   {
      Crashlytics.log(Log.DEBUG, TAG, "fetchColor");

      TypedValue typedValue = new TypedValue();
      TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{color});
      // Falls back to 0 when the attribute has no color; recycle hands the array back, so it must
      // not be read afterwards.
      int resolvedColor = a.getColor(0, 0);
      a.recycle();
      return resolvedColor;
   }
}
