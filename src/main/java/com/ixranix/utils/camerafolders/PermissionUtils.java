/*
 * Wraps runtime permission handling for an activity. requestPermission returns true only if every
 * listed permission is already held; otherwise it asks the system for just the missing ones and
 * returns false. In that case the caller waits for onRequestPermissionsResult with the same
 * request code, checks it with permissionGranted and retries its action.
 */
package com.ixranix.utils.camerafolders;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    public static boolean requestPermission(
            Activity activity, int requestCode, String... permissions) {
        boolean granted = true;
        ArrayList<String> permissionsNeeded = new ArrayList<>();
        for (String s : permissions) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(activity, s) ==
                    PackageManager.PERMISSION_GRANTED);
            granted &= hasPermission;
            if (!hasPermission) {
                permissionsNeeded.add(s);
            }
        }
        if (granted)
            return true;
        else {
            ActivityCompat.requestPermissions(
                    activity,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    requestCode);
            return false;
        }
    }

    public static boolean permissionGranted(
            int requestCode, int permissionCode, @NonNull int[] grantResults) {
        // Only grantResults[0] decides the outcome, and an empty array yields false.
        return requestCode == permissionCode &&
                grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
