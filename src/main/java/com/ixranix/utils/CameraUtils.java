/*
 * Helpers for the legacy android.hardware.Camera API: they detect whether more than one camera
 * exists, choose preview and picture sizes for a requested width and height, derive the display
 * rotation from the screen rotation and the camera's mounting angle, and open a front, back or
 * default camera with that rotation applied. The methods are static and keep no state, so results
 * depend only on the arguments and what the camera reports.
 */
package com.ixranix.utils;

import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.crashlytics.android.Crashlytics;

public class CameraUtils
{
   private static final String TAG = "CameraUtils";
   /**
    * Codes used by this class for camId; any value other than CAMERA_FRONT is treated as the
    * back-facing side when reading CameraInfo.
    */
   public static final int CAMERA_ONLY = 0;
   public static final int CAMERA_FRONT = 1;
   public static final int CAMERA_BACK = 2;

   public static boolean variasCamaras()
   {
      Crashlytics.log(Log.DEBUG, TAG, "variasCamaras");

      try
      {
         // getNumberOfCameras only exists above API 8, so the level check runs first and
         // short-circuits the call on older devices.
         if ((Build.VERSION.SDK_INT > 8) && (Camera.getNumberOfCameras() > 1))
         {
            Crashlytics.log(Log.DEBUG, TAG, "variasCamaras: true");
            return true;
         }
         else
         {
            Crashlytics.log(Log.DEBUG, TAG, "variasCamaras: false");
            return false;
         }
      } catch (Exception e)
      {
         // Any failure while counting is logged and reported as a single camera.
         Crashlytics.log(Log.DEBUG, TAG, "variasCamaras: exception: " + e.getMessage());
         Crashlytics.logException(e);
      }
      Crashlytics.log(Log.DEBUG, TAG, "variasCamaras: false");
      return false;
   }

   /**
    * Picks a preview size in three passes: first the smallest-area size at least width x height
    * whose ratio, in whole hundredths, equals the requested one; failing that, the first size with
    * that ratio even if smaller; failing that, the smallest size covering the request whatever its
    * ratio. Returns null if none fits; height and every size height must be nonzero.
    */
   public static Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters)
   {
      Crashlytics.log(Log.DEBUG, TAG, "getBestPreviewSize");
      Crashlytics.log(Log.DEBUG, TAG, "getBestPreviewSize: width: " + width);
      Crashlytics.log(Log.DEBUG, TAG, "getBestPreviewSize: height: " + height);

      // Ratios are compared as integer percentages: for a 1280x720 request both 1280x720 and
      // 1920x1080 give 177, and the smaller area, 921600 against 2073600, wins.
      Camera.Size result = null;
      // Se mira aquellos con el mismo ratio,
      //  calculandolo en % porque Math.round devuelve nros. enteros
      for (Camera.Size size : parameters.getSupportedPreviewSizes())
         if ((size.width >= width) && (size.height >= height))
            if (Math.round(size.width * 100 / size.height) ==
                Math.round(width * 100 / height))
               if (result == null)
                  result = size;
               else
               {
                  int resultArea = result.width * result.height;
                  int newArea = size.width * size.height;
                  // Ties keep the earlier size, since only a strictly smaller area replaces it.
                  if (newArea < resultArea)
                     result = size;
               }
      if (result == null)
         // Se mira el primero con el mismo ratio, aunque no coja la pantalla
         for (Camera.Size size : parameters.getSupportedPreviewSizes())
            if (Math.round(size.width * 100 / size.height) ==
                Math.round(width * 100 / height))
            {
               // This pass keeps list order rather than size, so the result may be smaller than
               // the requested area.
               result = size;
               break;
            }
      // Last resort ignores ratio: for a 1000x1000 request offering 1280x720 and 1920x1080, no
      // size has ratio 100, and here 1920x1080 is the only size covering both sides.
      if (result == null)
         // Se mira los mas pequenho
         for (Camera.Size size : parameters.getSupportedPreviewSizes())
            if ((size.width >= width) && (size.height >= height))
               if (result == null)
                  result = size;
               else
               {
                  int resultArea = result.width * result.height;
                  int newArea = size.width * size.height;
                  if (newArea < resultArea)
                     result = size;
               }
      if (result != null)
      {
         Crashlytics.log(Log.DEBUG, TAG, "getBestPreviewSize: result.width: " + result.width);
         Crashlytics.log(Log.DEBUG, TAG, "getBestPreviewSize: result.height: " + result.height);
      }
      return result;
   }

   /**
    * Same three-pass choice as getBestPreviewSize over supported picture sizes; any exception,
    * such as a zero height, is logged and whatever was chosen before it is returned, possibly
    * null.
    */
   public static Camera.Size getBestPictureSize(int width, int height, Camera.Parameters parameters)
   {
      Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize");
      Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize: width: " + width);
      Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize: height: " + height);

      Camera.Size result = null;
      try
      {
         // Se mira aquellos con el mismo ratio,
         //  calculandolo en % porque Math.round devuelve nros. enteros
         for (Camera.Size size : parameters.getSupportedPictureSizes())
            if ((size.width >= width) && (size.height >= height))
               if (Math.round(size.width * 100 / size.height) ==
                   Math.round(width * 100 / height))
                  if (result == null)
                     result = size;
                  else
                  {
                     int resultArea = result.width * result.height;
                     int newArea = size.width * size.height;
                     if (newArea < resultArea)
                        result = size;
                  }
         if (result == null)
            // Se mira el primero con el mismo ratio, aunque no coja la pantalla
            for (Camera.Size size : parameters.getSupportedPictureSizes())
               if (Math.round(size.width * 100 / size.height) ==
                   Math.round(width * 100 / height))
               {
                  result = size;
                  break;
               }
         if (result == null)
            // Se mira los mas pequenho
            for (Camera.Size size : parameters.getSupportedPictureSizes())
               if ((size.width >= width) && (size.height >= height))
                  if (result == null)
                     result = size;
                  else
                  {
                     int resultArea = result.width * result.height;
                     int newArea = size.width * size.height;
                     if (newArea < resultArea)
                        result = size;
                  }
      } catch (Exception e)
      {
         Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize: exception: " + e.getMessage());
         Crashlytics.logException(e);
      }
      if (result != null)
      {
         Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize: result.width: " + result.width);
         Crashlytics.log(Log.DEBUG, TAG, "getBestPictureSize: result.height: " + result.height);
      }
      return result;
   }

   /**
    * Computes and applies the preview rotation: below API 9 it applies 90 degrees, otherwise it
    * combines the camera's mounting angle with the screen rotation, mirrored for a front camera.
    */
   public static void setCameraDisplayOrientation(int rotation, int camId, Camera camera)
   {
      Crashlytics.log(Log.DEBUG, TAG, "setCameraDisplayOrientation");
      final int SDK_INT = Build.VERSION.SDK_INT;
      int rotationNumber = 90;
      if (SDK_INT > 8)
      {
         int camera_id;
         if (camId == CAMERA_FRONT)
            camera_id = Camera.CameraInfo.CAMERA_FACING_FRONT;
         else
            camera_id = Camera.CameraInfo.CAMERA_FACING_BACK;
         android.hardware.Camera.CameraInfo info
               = new android.hardware.Camera.CameraInfo();
         Camera.getCameraInfo(camera_id, info);
         int degrees = 0;
         // A rotation matching none of the four Surface constants leaves degrees at 0.
         switch (rotation)
         {
            case Surface.ROTATION_0:
               degrees = 0;
               break;
            case Surface.ROTATION_90:
               degrees = 90;
               break;
            case Surface.ROTATION_180:
               degrees = 180;
               break;
            case Surface.ROTATION_270:
               degrees = 270;
               break;
         }
         int result;
         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
         {
            // Front example: orientation 270 with ROTATION_0 gives 270, then (360 - 270) % 360 =
            // 90, undoing the mirror image.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
         }
         else
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
         // Back example: orientation 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0; adding
         // 360 keeps the value non-negative before the modulo.
         rotationNumber = result;
      }
      Crashlytics.log(Log.DEBUG, TAG, "setCameraDisplayOrientation: rotation: " + rotationNumber);
      camera.setDisplayOrientation(rotationNumber);
   }

   /**
    * Returns the same angle as setCameraDisplayOrientation without applying it, except that a
    * front camera's angle is not mirrored: orientation 270 with ROTATION_90 gives (270 + 90) % 360
    * = 0.
    */
   public static int getCameraDisplayOrientation(int rotation, int camId)
   {
      Crashlytics.log(Log.DEBUG, TAG, "getCameraDisplayOrientation");
      final int SDK_INT = Build.VERSION.SDK_INT;
      int rotationNumber = 90;
      if (SDK_INT > 8)
      {
         int camera_id;
         if (camId == CAMERA_FRONT)
            camera_id = Camera.CameraInfo.CAMERA_FACING_FRONT;
         else
            camera_id = Camera.CameraInfo.CAMERA_FACING_BACK;
         android.hardware.Camera.CameraInfo info
               = new android.hardware.Camera.CameraInfo();
         Camera.getCameraInfo(camera_id, info);
         int degrees = 0;
         switch (rotation)
         {
            case Surface.ROTATION_0:
               degrees = 0;
               break;
            case Surface.ROTATION_90:
               degrees = 90;
               break;
            case Surface.ROTATION_180:
               degrees = 180;
               break;
            case Surface.ROTATION_270:
               degrees = 270;
               break;
         }
         int result;
         if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
         {
            result = (info.orientation + degrees) % 360;
         }
         else
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
         rotationNumber = result;
      }
      Crashlytics.log(Log.DEBUG, TAG, "getCameraDisplayOrientation: rotation: " + rotationNumber);
      return rotationNumber;
   }

   /**
    * Opens the requested camera and sets its display orientation before returning it; CAMERA_FRONT
    * and CAMERA_BACK open by facing constant, any other code opens the default camera. Exceptions
    * from Camera.open, such as a camera in use, reach the caller, which owns the camera and must
    * release it.
    */
   public static Camera getCameraInstance(int camId, int rotation) throws Exception
   {
      Crashlytics.log(Log.DEBUG, TAG, "getCameraInstance");
      Crashlytics.log(Log.DEBUG, TAG, "getCameraInstance: camId: " + camId);

      Camera c = null;
      if (camId == CAMERA_FRONT)
      {
         c = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
         if (c != null)
            setCameraDisplayOrientation(rotation, CAMERA_FRONT, c);
      }
      else if (camId == CAMERA_BACK)
      {
         c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
         if (c != null)
            setCameraDisplayOrientation(rotation, CAMERA_BACK, c);
      }
      else
      {
         // Camera.open() returns null when there is no back-facing camera, so a second attempt is
         // made before giving up.
         c = Camera.open();
         if (c == null)
            c = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
         if (c != null)
            setCameraDisplayOrientation(rotation, CAMERA_ONLY, c);
      }
      // A null result is only logged; callers must check for it.
      if (c == null)
      {
         Crashlytics.log(Log.DEBUG, TAG, "getCameraInstance: camera is null");
      }

      return c;
   }

   /**
    * Reports whether the camera chosen for camId faces front by reading CameraInfo; below API 9 it
    * always returns false.
    */
   public static boolean isCameraFront(int camId)
   {
      Crashlytics.log(Log.DEBUG, TAG, "isCameraFront");
      boolean result = false;
      final int SDK_INT = Build.VERSION.SDK_INT;
      if (SDK_INT > 8)
      {
         int camera_id;
         if (camId == CAMERA_FRONT)
            camera_id = Camera.CameraInfo.CAMERA_FACING_FRONT;
         else
            camera_id = Camera.CameraInfo.CAMERA_FACING_BACK;
         android.hardware.Camera.CameraInfo info
               = new android.hardware.Camera.CameraInfo();
         Camera.getCameraInfo(camera_id, info);
         result = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
      }
      Crashlytics.log(Log.DEBUG, TAG, "isCameraFront: " + result);
      return result;
   }
}
