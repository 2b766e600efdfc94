package com.ixranix.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;

/**
 * Shows the preview of a camera it is handed. This class never releases that camera, so the caller
 * opens and frees it.
 */
@SuppressLint("ViewConstructor")  // Para que no de error por no llamar al constructor
//  de la superclase con AttributeSet como ultimo parametro
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
   private static final String TAG = "CameraPreview";

   private final SurfaceHolder mHolder;
   private final Camera mCamera;
   /**
    * True only between a successful surfaceCreated and surfaceDestroyed. A failed start in
    * surfaceCreated leaves it false, even if surfaceChanged later starts the preview.
    */
   private boolean cameraInitialized = false;

   public CameraPreview(Context context, Camera camera)
   {
      super(context);
      Crashlytics.log(Log.DEBUG, TAG, "CameraPreview");

      mCamera = camera;

      // Install a SurfaceHolder.Callback so we get notified when the
      // underlying surface is created and destroyed.
      mHolder = getHolder();
      mHolder.addCallback(this);
      // deprecated setting, but required on Android versions prior to 3.0
      mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
   {
      // Make sure to stop the preview before resizing or reformatting it.
      Crashlytics.log(Log.DEBUG, TAG, "surfaceChanged");

      if (mHolder.getSurface() == null)
         // preview surface does not exist
         return;

      // stop preview before making changes
      try
      {
         mCamera.stopPreview();
      }
      catch (Exception e)
      {
         // ignore: tried to stop a non-existent preview
      }

      // start preview with new settings
      try
      {
         // Errors are only logged. The preview then stays stopped and cameraInitialized is left as
         // it was.
         mCamera.setPreviewDisplay(mHolder);
         mCamera.startPreview();
      }
      catch (Exception e)
      {
         Crashlytics.log(Log.DEBUG, TAG, "Error starting camera preview: " + e.getMessage());
         Crashlytics.logException(e);
      }
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder)
   {
      Crashlytics.log(Log.DEBUG, TAG, "surfaceCreated");

      try
      {
         mCamera.setPreviewDisplay(holder);
         mCamera.startPreview();
         cameraInitialized = true;
      } catch (Exception e)
      {
         Crashlytics.log(Log.DEBUG, TAG, "Error setting camera preview: " + e.getMessage());
         Crashlytics.logException(e);
      }
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder surfaceHolder)
   {
      Crashlytics.log(Log.DEBUG, TAG, "surfaceDestroyed");
      cameraInitialized = false;
   }

   /**
    * Restarts the preview only once the surface exists. Returns false before surfaceCreated
    * succeeds, after surfaceDestroyed, or when the restart throws.
    */
   public boolean startPreview()
   {
      Crashlytics.log(Log.DEBUG, TAG, "startPreview");

      try
      {
         if (cameraInitialized)
         {
            mCamera.stopPreview();
            mCamera.startPreview();
            return true;
         }
         else
            return false;
      } catch (Exception e)
      {
         Crashlytics.log(Log.DEBUG, TAG, "Error setting camera preview: " + e.getMessage());
         Crashlytics.logException(e);
         return false;
      }
   }

   public boolean isCameraInitialized()
   {
      return cameraInitialized;
   }
}
