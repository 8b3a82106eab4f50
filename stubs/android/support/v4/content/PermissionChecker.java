package android.support.v4.content;

import android.content.pm.PackageManager;

/**
 * Stand-in for the support library's PermissionChecker (not served): its result code for a
 * granted permission, the framework's.
 */
public class PermissionChecker {

    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
}
