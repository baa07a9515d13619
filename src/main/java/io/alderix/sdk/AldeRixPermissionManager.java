/*
 * Reports whether both fine and coarse location permissions are granted, returning false at the
 * first one that is not.
 */
package io.alderix.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class AldeRixPermissionManager {

    /**
     * A new array is built on each call, so callers may change it without affecting later checks.
     */
    public String[] requiredPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public boolean isPermissionGranted(Context context) {
        for (String permission : requiredPermissions()) {
            // From API 23, ContextCompat checks the runtime grant; below that, the support-library
            // PermissionChecker is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
