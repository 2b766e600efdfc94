/*
 * Holds one custom permission name scoped to the app's package.
 */
package com.ixranix.utils.camerafolders;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ixranix.utils.camerafolders.permission.C2D_MESSAGE";
  }
}
