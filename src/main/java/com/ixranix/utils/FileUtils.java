/*
 * File helpers for photo output: building a timestamped JPEG path under the public Pictures
 * directory, keeping a per-install random id in the app's private files, and asking the media
 * store to pick up or drop a saved image.
 */
package com.ixranix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class FileUtils
{
   private static final String TAG = "FileUtils";

   /**
    * Returns a File for IMG_yyyyMMdd_HHmmss.jpg, with _cliente before the extension when cliente
    * is not null, inside Pictures/client; the file itself is not created. A failed mkdirs is only
    * logged, and two calls in the same second give the same path.
    */
   @SuppressLint("SimpleDateFormat")
   public static File getOutputMediaFile(String client, String cliente)
   {
      Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile");

      File mediaFile;

      // To be safe, you should check that the SDCard is mounted
      // using Environment.getExternalStorageState() before doing this.
      File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), client);
      Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile: mediaStorageDir: " + mediaStorageDir.getPath());
      Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile: External Storage State: " + Environment.getExternalStorageState());

      // This location works best if you want the created images to be shared
      // between applications and persist after your app has been uninstalled.

      // Create the storage directory if it does not exist
      if (!mediaStorageDir.exists())
      {
         if (!mediaStorageDir.mkdirs())
         {
            Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile: Couldn't create dir");
         }
      }

      // Create a media file name
      String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
      String mediaFileName;
      if (cliente != null)
         mediaFileName = mediaStorageDir.getPath() + File.separator +
                         "IMG_" + timeStamp + "_" + cliente + ".jpg";
      else
         mediaFileName = mediaStorageDir.getPath() + File.separator +
                         "IMG_" + timeStamp + ".jpg";
      mediaFile = null;
      try
      {
         mediaFile = new File(mediaFileName);
         Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile: mediaFile: " + mediaFile.getPath());
      } catch (Exception e)
      {
         Crashlytics.log(Log.DEBUG, TAG, "getOutputMediaFile: exception: " + e.getMessage());
         Crashlytics.logException(e);
      }

      return mediaFile;
   }

   /**
    * Synchronized so concurrent first calls cannot both write: the first call stores a random
    * UUID, every call returns the file's contents, and I/O failures are rethrown as
    * RuntimeException.
    */
   public synchronized static String getInstallationId(Context context)
   {
      String id = null;
      File file = new File(context.getFilesDir(), "INSTALLATION");
      try
      {
         if (!file.exists())
            writeInstallationFile(file);
         id = readInstallationFile(file);
      } catch (Exception e)
      {
         throw new RuntimeException(e);
      }
      return id;
   }

   private static String readInstallationFile(File installation) throws IOException
   {
      String res;
      RandomAccessFile f = new RandomAccessFile(installation, "r");
      // Reads the whole file into one buffer sized from its length and decodes it with the
      // platform default charset.
      byte[] bytes = new byte[(int) f.length()];
      f.readFully(bytes);
      f.close();
      res = new String(bytes);
      return res;
   }

   private static void writeInstallationFile(File installation) throws IOException
   {
      FileOutputStream out = new FileOutputStream(installation);
      // The UUID's 36-character text is written with the default charset, matching how it is read
      // back.
      String id = UUID.randomUUID().toString();
      out.write(id.getBytes());
      out.close();
   }

   /**
    * On KitKat and later, an existing file is sent to the media scanner, and a missing one has its
    * MediaStore row, matched on the DATA column by path, deleted. Older versions broadcast
    * ACTION_MEDIA_MOUNTED for all external storage so the whole card is rescanned.
    */
   public static void refreshGallery(Context context, String filename)
   {
      File file = new File(filename);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
      {
         if (file.exists())
         {
            Intent intent = new Intent(
                  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(filename));
            intent.setData(contentUri);
            context.sendBroadcast(intent);
         }
         else
         {
            try
            {
               context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                   MediaStore.Images.Media.DATA + "=?",
                                                   new String[]{new File(filename).getPath()});
            } catch (Exception e)
            {
               // Failure to delete the row is only printed; the gallery entry may remain.
               e.printStackTrace();
            }
         }

      }
      else
      {
         context.sendBroadcast(
               new Intent(Intent.ACTION_MEDIA_MOUNTED,
                          Uri.parse("file://" + Environment.getExternalStorageDirectory())));
      }
   }
}
